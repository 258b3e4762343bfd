/*
 * Unchecked exception for operations the scanners do not implement.
 */
package com.garvofen.decoder.compatibility;

public class UnsupportedOperationException extends RuntimeException {

    public UnsupportedOperationException(String message) {
        super(message);
    }
}
