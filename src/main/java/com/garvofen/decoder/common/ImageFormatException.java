/*
 * Checked exception for unusable images; CodeSnapshot throws it when the image dimensions are bad.
 */
package com.garvofen.decoder.common;

public class ImageFormatException extends Exception{

	public ImageFormatException(String message) {
		super(message);
	}

}
