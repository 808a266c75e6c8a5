/*
 * Holds a title and an integer image id in two public mutable fields.
 */
package com.talbevio.widgets.moreWallpapers.models;

public class Theme {
	public String title;
	public int imageId;

	public Theme(final String title, final int imageId) {
		this.title = title;
		this.imageId = imageId;
	}
}
