/*
 * Unchecked exception for impossible geometry, such as asking FlexiblePoint for the crossing of
 * parallel segments.
 */
package com.garvofen.decoder.common.geometry;

/**
 * @exclude Auto generated exclude directive from com.garvofen.decoder.
 */
public class GeometricException extends RuntimeException {
	public GeometricException(String message)
	{
		super(message);
	}
}
