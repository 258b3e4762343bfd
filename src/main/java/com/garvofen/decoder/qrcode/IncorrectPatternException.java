/*
 * Checked exception carrying a message when a pattern is rejected.
 */
package com.garvofen.decoder.qrcode;

public class IncorrectPatternException extends Exception {
    public IncorrectPatternException(String errorMessage) {
        super(errorMessage);
    }
}
