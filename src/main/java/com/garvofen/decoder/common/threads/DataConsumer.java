/*
 * Receives data handed on by a DataProcessor.
 */
package com.garvofen.decoder.common.threads;

public interface DataConsumer {

    void consumeData(Object data);
}
