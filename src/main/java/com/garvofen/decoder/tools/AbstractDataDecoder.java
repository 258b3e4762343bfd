/*
 * Base for decoders that turn a run of encoded ints into decoded ints written to a caller-supplied
 * output array; subclasses report the buffer length, and the two positions are readable through
 * getters.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.IllegalDataFormatException;

public abstract class AbstractDataDecoder {
    protected int encodedDataPosition;
    protected int decodedDataPosition;
    protected int[] pTempOutPutData;

    public int getEncodedDataPosition() {
        return encodedDataPosition;
    }

    public int getDecodedDataPosition() {
        return decodedDataPosition;
    }

    public abstract int getDecodingBufferLength(int encodedDataLength);
    public void setDecodingBuffer( int[] decodingBuffer) {
        pTempOutPutData = decodingBuffer;
    }

    public abstract void decode(int[] input, int indexIn, int length, int[] output, int indexOut) throws IllegalDataFormatException;
}
