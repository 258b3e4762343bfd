/*
 * ScannerException subtype that only forwards its message to the parent constructor.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.decoder.ScannerException;

public class UnsupportedCodeVersionException extends ScannerException
{
    public UnsupportedCodeVersionException(String message)
  {
    super(message);
  }
}
