/*
 * Turns one Extended Channel Interpretation sequence from a Data Matrix codeword stream into text:
 * a backslash followed by the ECI number written as exactly six ASCII digits. The first codeword
 * decides whether the number spans one, two or three codewords. decode reads those codewords from
 * inputOffset and rebuilds the number. It then writes seven output values and records, through the
 * inherited position fields, where reading and writing stopped so the caller can resume there.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.common.IllegalDataFormatException;
import com.garvofen.decoder.specifications.datamatrix.ECC200.DataEncoding;
import com.garvofen.decoder.tools.AbstractDataDecoder;

/**
 * This class Decoding data, which is encoded as Extended Channel Interpretation (ECI)
 */
class ECIDecoder extends AbstractDataDecoder implements DataEncoding.ECIDataEncoding {

    @Override
    public void decode(int[] inputData, int inputLength, int inputOffset, int[] outputData, int outputOffset)
            throws IllegalDataFormatException {
        // ECI code starts with the backslash - '\'
        // ECI code consist of 6 digits

        outputData[outputOffset] = 0x5C; // backslash
        outputOffset++;

        int Symbol = inputData[inputOffset];
        inputOffset++;
        int ECI_value;
        // Below 128 the value is the codeword minus 1, so codeword 5 gives ECI 4.
        if (Symbol < 128) {
            ECI_value = Symbol - 1;
        } else if (Symbol < 192) {
            // Two codewords: 130 then 10 gives (2*254+127)+9 = 644, which is written as \000644.
            ECI_value = (Symbol - 128) * 254 + 127;
            Symbol = inputData[inputOffset];
            inputOffset++;
            ECI_value += (Symbol) - 1;
        } else if (Symbol < 208) {
            // Three codewords, where 64516 is 254*254, so the second and third codewords act as
            // base-254 digits stacked above the two-codeword range.
            ECI_value = (Symbol - 192) * 64516 + 16383;
            Symbol = inputData[inputOffset];
            inputOffset++;
            ECI_value += (Symbol - 1) * 254;
            Symbol = inputData[inputOffset];
            inputOffset++;
            ECI_value += (Symbol) - 1;
        } else {
            // Codewords of 208 and above match none of the three forms, so decoding fails here.
            throw new IllegalDataFormatException("Data not encoded correctly with ECI encoding mechanism");
        }

        int ASCII_0_Value = 48; // ASCII '0'

        //Check the size of resulted ECI code
        if (ECI_value < 100000) {
            //if result consists of 5 digits or less then
            //fill the most significant digit if the ASCII '0' value
            outputData[outputOffset] = ASCII_0_Value;
            outputOffset++;
        } else {
            // Each place writes one digit and keeps only the remainder for the next place, so
            // 123456 writes '1' and continues with 23456.
            outputData[outputOffset] = ECI_value / 100000 + ASCII_0_Value;
            outputOffset++;

            //eliminate the most significant digit from the result
            ECI_value %= 100000;
        }

        // The same as we did before
        if (ECI_value < 10000) {
            outputData[outputOffset] = ASCII_0_Value;
            outputOffset++;
        } else {
            outputData[outputOffset] = ECI_value / 10000 + ASCII_0_Value;
            outputOffset++;
            ECI_value %= 10000;
        }

        if (ECI_value < 1000) {
            outputData[outputOffset] = ASCII_0_Value;
            outputOffset++;
        } else {
            outputData[outputOffset] = ECI_value / 1000 + ASCII_0_Value;
            outputOffset++;
            ECI_value %= 1000;
        }

        if (ECI_value < 100) {
            outputData[outputOffset] = ASCII_0_Value;
            outputOffset++;
        } else {
            outputData[outputOffset] = ECI_value / 100 + ASCII_0_Value;
            outputOffset++;
            ECI_value %= 100;
        }

        //It is guaranteed that result remains in two digits
        outputData[outputOffset] = ECI_value / 10 + ASCII_0_Value;
        outputOffset++;
        outputData[outputOffset] = ECI_value % 10 + ASCII_0_Value;

        // Points just past the last codeword read, whether one, two or three were used.
        encodedDataPosition = inputOffset;
        // outputOffset still indexes the last digit written, so one is added to point past it;
        // seven values in all were written.
        decodedDataPosition = outputOffset + 1;
    }

    @Override
    public int getDecodingBufferLength(int maxSymbolDataLength) {
        return 0;
    }
}
