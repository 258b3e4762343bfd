/*
 * Checked exception that carries only a message and extends Exception directly.
 */
package com.garvofen.decoder.common;

public class OperationFailedException extends Exception {

	public OperationFailedException(String message) {
		super(message);
	}

}
