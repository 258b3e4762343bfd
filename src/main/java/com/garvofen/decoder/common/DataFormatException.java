/*
 * Checked exception for input data that cannot be interpreted as expected.
 */
package com.garvofen.decoder.common;

public class DataFormatException extends Exception{

	public DataFormatException(String message) {
		super(message);
	}

}
