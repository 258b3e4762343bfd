/*
 * Thread helper for the worker loops.
 */
package com.garvofen.decoder.compatibility;

public class Thread {

    /**
     * Tests and clears the current thread's interrupted flag.
     */
    public static boolean interrupted() {
        return java.lang.Thread.interrupted();
    }
}
