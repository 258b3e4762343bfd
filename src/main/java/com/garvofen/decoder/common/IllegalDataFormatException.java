/*
 * Checked exception that carries only a message and can be caught as DataFormatException.
 */
package com.garvofen.decoder.common;

public class IllegalDataFormatException extends DataFormatException {

	public IllegalDataFormatException(String message) {
		super(message);
	}
	
}
