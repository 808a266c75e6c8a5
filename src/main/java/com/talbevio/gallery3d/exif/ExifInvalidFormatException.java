/*
 * Checked exception that carries only a message and no other state.
 */
package com.talbevio.gallery3d.exif;

public class ExifInvalidFormatException extends Exception {
	public ExifInvalidFormatException(String meg) {
		super(meg);
	}
}
