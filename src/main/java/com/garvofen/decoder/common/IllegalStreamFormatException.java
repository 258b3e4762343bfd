/*
 * Checked exception with an optional message that extends Exception directly, not
 * DataFormatException.
 */
package com.garvofen.decoder.common;

public class IllegalStreamFormatException extends Exception {

	public IllegalStreamFormatException(String message) {
		super(message);
	}

	public IllegalStreamFormatException() {
	}

}
