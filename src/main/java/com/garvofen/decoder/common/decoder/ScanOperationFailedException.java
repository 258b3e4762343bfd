/*
 * Signals a failed scan operation; it carries only a message, which it passes on to
 * OperationFailedException.
 */
package com.garvofen.decoder.common.decoder;

import com.garvofen.decoder.common.OperationFailedException;

/**
 * @exclude Auto generated exclude directive from com.garvofen.decoder.
 * This is generic exception thrown on scan operation errors.
 */
public class ScanOperationFailedException extends OperationFailedException {
	/**
	 * @exclude
	 */
	public ScanOperationFailedException(String message)
	{
		super(message);
	}

}
