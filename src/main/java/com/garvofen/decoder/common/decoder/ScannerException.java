/*
 * Checked exception for scan errors that carries only a message; the dispatchers' scan methods
 * declare it.
 */
package com.garvofen.decoder.common.decoder;

/**
 * @exclude Auto generated exclude directive from com.garvofen.decoder.
 * This is generic exception thrown on scan errors.
 */
public class ScannerException extends Exception
{
	/**
	 * @exclude
	 */
	public ScannerException(String message)
	{
		super(message);
	}
}
