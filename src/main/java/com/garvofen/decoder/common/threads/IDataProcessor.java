/*
 * Marker for worker-thread data processors.
 */
package com.garvofen.decoder.common.threads;

public interface IDataProcessor {
}
