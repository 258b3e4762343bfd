/*
 * Decodes one Base 256 field, which is a length prefix followed by raw bytes, with every codeword
 * unrandomized according to its own position in the symbol. The length is one codeword, or two
 * when the first is 250 or more; a zero means the field runs to the end of the data. The length is
 * then limited to the codewords that remain and to the room left in the output. The bytes are
 * copied straight into the caller's buffer, so no scratch buffer is needed. encodedDataPosition
 * and decodedDataPosition tell the caller where to continue.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.tools.AbstractDataDecoder;

/**
 * <p>
 * Base 256 data encodation decoder. Data encodation is presented in Data Matrix as a set of codewords (either single codeword or two codewords
 * combined by a mathematical formula).
 * </p>
 * 
 */
class Base256Decoder extends AbstractDataDecoder {

	/**
	 * <p>
	 * Decodes input 'data' to output 'res'.
	 * </p>
	 * <p>
	 * Decoding process could be started from any encoded character.
	 * </p>
	 * 
	 * @param data
	 *            - codeword values.
	 * @param dataLength
	 *            - actual number of codewords in 'data' array.
	 * @param offset
	 *            - offset of the first codeword to be decoded.
	 * @param resBuffer
	 *            - output buffer.
	 * @param resOffset
	 *            - offset of the first place in output buffer in which decoded data should be placed.
	 */
	@Override
	public void decode(int[] data, int dataLength, int offset, int[] resBuffer, int resOffset) {
		// If there is no length codeword, nothing is consumed and both positions are reported
		// unchanged.
		if (offset >= dataLength) {
			encodedDataPosition = offset;
			decodedDataPosition = resOffset;
			return;
		}
		int d1 = data[offset++];
		d1 = unrandomizeCodewordValue(d1, offset - 1);
		int fieldLength;
		// Example: if d1 unrandomizes to 5, five bytes follow. If d1 is 250 and d2 is 10, the
		// length is (250 - 249) * 250 + 10 = 260. If d1 is 250 or more and no codeword follows,
		// the length is 0.
		if (d1 == 0) {
			// Field extends to the end of the data
			fieldLength = dataLength - offset;
		} else if (d1 < 250) {
			fieldLength = d1;
		} else if (offset < dataLength) {
			int d2 = data[offset++];
			d2 = unrandomizeCodewordValue(d2, offset - 1);

			fieldLength = ((d1 - 249) * 250) + d2;
		} else {
			fieldLength = 0;
		}
		// The field cannot extend past the end of the data or the output buffer
		fieldLength = Math.min(fieldLength, dataLength - offset);
		// After both limits the length can go below zero only if resOffset is already past the end
		// of the buffer; the check below turns that into an empty field.
		fieldLength = Math.min(fieldLength, resBuffer.length - resOffset);
		if (fieldLength < 0) {
			fieldLength = 0;
		}

		// Each byte is unrandomized with its absolute index i, not its index within the field, so
		// the same byte value decodes differently at different positions.
		for (int i = offset; i < offset + fieldLength; i++) {
			int rc = data[i];
			rc = unrandomizeCodewordValue(rc, i);
			resBuffer[resOffset++] = rc;
		}
		offset = offset + fieldLength;
		encodedDataPosition = offset;
		decodedDataPosition = resOffset;
	}

	/**
	 * <p>
	 * Returns decoding buffer length for specified number of codwords, but it returns zero because Base256 decoding process does not require
	 * additional memory buffer.
	 * </p>
	 * 
	 * @param inputDataLength
	 *            - codewords number.
	 * @return length of additional buffer necessary for decoding data with specified number of codewords.
	 */
	@Override
	public int getDecodingBufferLength(int inputDataLength) {
		return 0;
	}

	/**
	 * Reverses the 255-state randomizing of the codeword at position 'i'.
	 */
	private static int unrandomizeCodewordValue(int d, int i) {
		// i is a zero-based codeword index, so i + 1 is its one-based position. Example: at i = 0,
		// prn = 149 % 255 + 1 = 150, and a codeword of 100 gives 100 - 150 = -50, which wraps to
		// 206.
		int prn = (149 * (i + 1) % 255) + 1;
		int tmpVal = d - prn;
		return tmpVal >= 0 ? tmpVal : tmpVal + 256;
	}
}
