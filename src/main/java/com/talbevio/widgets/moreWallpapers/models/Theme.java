package com.talbevio.widgets.moreWallpapers.models;

public class Theme {
	public String title;
	public int imageId;

	public Theme(final String lockTheme, final int imageId) {
		title = lockTheme;
		this.imageId = imageId;
	}
}
