/*
 * Unpacks EDIFACT data, where every three input bytes carry four 6-bit values, into character
 * codes. decode consumes whole three-byte groups and maps each 6-bit value through getSymbol. It
 * stops at the latch value or when fewer than three bytes remain. The inherited position fields
 * then tell the caller how far input and output got.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.specifications.datamatrix.ECC200.DataEncoding;
import com.garvofen.decoder.tools.AbstractDataDecoder;

/**
 * This class Deconding byte array which is encoded
 * by the algorithm of the EDIFACT encoding mechanism
 */
class EDIFACTDecoder extends AbstractDataDecoder implements DataEncoding.EDIFACTEncoding {

    @Override
    public void decode(int[] inputData, int inputLength, int inputOffset, int[] outputData, int outputOffset) {
        while (inputOffset < inputLength) {
            if (inputOffset == inputLength - 1 || inputOffset == inputLength - 2) {
                //if there're only two or one elements then stop decoding
                break;
            }
            // Temp carries the low bits of each byte into the next value. For example, bytes 0x04,
            // 0x20 and 0xC3 give 6-bit values 1, 2, 3 and 3, which become 0x41, 0x42, 0x43 and
            // 0x43.
            int Temp = inputData[inputOffset] & 0x03;
            outputData[outputOffset] = inputData[inputOffset] >> 2;
            inputOffset++;
            // On the latch the slot keeps 31 but outputOffset is not advanced, so
            // decodedDataPosition excludes it, while inputOffset already points past the byte that
            // held it.
            if (outputData[outputOffset] == 31) {
                //if the latch character code then stop decoding
                break;
            }
            outputData[outputOffset] = getSymbol(outputData[outputOffset]);
            outputOffset++;

            //the same as above
            outputData[outputOffset] = Temp << 4;
            Temp = inputData[inputOffset] & 0x0F;
            outputData[outputOffset] += inputData[inputOffset] >> 4;
            inputOffset++;
            if (outputData[outputOffset] == 31) {
                break;
            }
            outputData[outputOffset] = getSymbol(outputData[outputOffset]);
            outputOffset++;

            outputData[outputOffset] = Temp << 2;
            Temp = inputData[inputOffset] & 0x3F;
            outputData[outputOffset] += inputData[inputOffset] >> 6;
            inputOffset++;
            if (outputData[outputOffset] == 31) {
                break;
            }
            outputData[outputOffset] = getSymbol(outputData[outputOffset]);
            outputOffset++;

            // The fourth value lies entirely in the low six bits of the third byte, so no more
            // input is consumed.
            outputData[outputOffset] = Temp;
            if (Temp == 31) {
                break;
            }
            outputData[outputOffset] = getSymbol(Temp);
            outputOffset++;
        }
        encodedDataPosition = inputOffset;
        decodedDataPosition = outputOffset;
    }

    /**
     * This method forms the resulted EDIFACT representation of the character
     * Words less than 0x1F are the values of the least significant 6 bits of the ASCII code
     * @param value EDIFACT encoded character
     * @return ASCII like representation
     */
    private static int getSymbol(int value) {
        // Values 0 to 30 get 0x40 added, so 1 becomes 0x41; values 31 to 63 pass through
        // unchanged.
        return value < 0x1F ? value + 0x40 : value;
    }

    @Override
    public int getDecodingBufferLength(int maxSymbolDataLength) {
        return 0;
    }
}
