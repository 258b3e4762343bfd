/*
 * Unchecked exception raised when a destination buffer is too small.
 */
package com.garvofen.decoder.common;

public class DestinationBufferCapacityNotEnough extends RuntimeException{

	public DestinationBufferCapacityNotEnough(String message) {
		super(message);
	}

}
