/*
 * Exception that carries only a message and can be caught as DataFormatException, alongside
 * IllegalDataFormatException.
 */
package com.garvofen.decoder.common;

/**
 * Use this exception when the data is in a format not supported.
 */
public class UnsupportedDataFormatException extends DataFormatException {
	
	public UnsupportedDataFormatException(String message) {
		super(message);
	}
	
}
