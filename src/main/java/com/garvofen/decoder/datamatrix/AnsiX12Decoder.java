/*
 * Converts one ANSI X12 run of Data Matrix codewords into output character values, reusing the C40
 * codeword expansion it inherits. decode first checks the shared scratch buffer, then sets
 * encodedDataPosition so that expandCodeWords knows where to start. expandCodeWords fills
 * pTempOutPutData with values from 0 to 39 and moves encodedDataPosition past the run. Each value
 * is then mapped to one character. The caller reads the two position fields after the call to find
 * where the next codeword and the next free output slot are.
 */
package com.garvofen.decoder.datamatrix;

/**
 * <p>
 * ANSI X12 data encodation decoder. Data encodation is presented in Data Matrix as a set of codewords (either single codeword or two
 * codewords combined by a mathematical formula).
 * </p>
 * 
 */
class AnsiX12Decoder extends C40Decoder {

	/**
	 * <p>
	 * Decodes input 'data' to output 'res'. For improve performance, input variable 'count' should be accurately set.
	 * </p>
	 * <p>
	 * Decoding process could be started from any encoded character.
	 * </p>
	 * 
	 * @param data
	 *            - codeword values.
	 * @param count
	 *            - actual number of codewords in 'data' array.
	 * @param off
	 *            - offset of the first codeword to be decoded.
	 * @param res
	 *            - output buffer.
	 * @param resOffset
	 *            - offset of the first place in output buffer in which decoded data should be placed.
	 */
	@Override
	public void decode(int[] data, int count, int off, int[] res, int resOffset) {
		// expandCodeWords writes into pTempOutPutData without checking its size, so a buffer that
		// is missing or too short must be rejected before any expansion starts.
		if (pTempOutPutData == null || pTempOutPutData.length < getDecodingBufferLength(count)) {
			throw new IllegalStateException("Set decoding buffer with length >= " + getDecodingBufferLength(count)
					+ " using setDecodingBuffer(byte[]) method before decoding.");
		}
		// This must be set before expandCodeWords, which reads its start position from this field.
		encodedDataPosition = off;

		int d;

		int tempSize = expandCodeWords(data, count);

		// After the expansion this holds the codeword index just past the unlatch codeword or the
		// last complete pair, so the value here is the one the caller will see.
		int encodedPosition = encodedDataPosition;

		for (int i = 0; i < tempSize; i++) {
			int resChar = pTempOutPutData[i];
			switch (resChar) {
			// CR
			case 0: {
				res[resOffset] = 13;
				resOffset++;
				break;
			}
			// '*'
			case 1: {
				res[resOffset] = 42;
				resOffset++;
				break;
			}
			// '>'
			case 2: {
				res[resOffset] = '>';
				resOffset++;
				break;
			}
			// Space
			case 3: {
				res[resOffset] = ' ';
				resOffset++;
				break;
			}
			// Values 4 to 13 become digits, for example 4 + 44 = 48, which is '0'. Values 14 to 39
			// become capitals, for example 14 + 51 = 65, which is 'A'. Values of 40 or more write
			// nothing and do not advance resOffset.
			default: {
				// 0..9
				if (resChar < 14) {
					d = resChar + 44;
					res[resOffset] = d;
					resOffset++;

				} else if (resChar < 40) {
					// A..Z
					d = resChar + 51;
					res[resOffset] = d;
					resOffset++;
				}
				break;
			}
			}
		}
		// Publishes where this run ended in the input and the output, so the caller can resume
		// after it.
		encodedDataPosition = encodedPosition;
		decodedDataPosition = resOffset;
	}

	/**
	 * <p>
	 * Delegates to decode(int[] input, int count, int encodationStartOffset, int[] outputBuffer, int outputBufferOffset) method, the flag is
	 * ignored.
	 * </p>
	 */
	@Override
	public void decode(int[] input, int count, int encodationStartOffset, int[] outputBuffer, int outputBufferOffset, boolean TermsFlag) {
		// The six-argument form is overridden so that a caller using the C40 entry point still
		// gets X12 mapping; the Text/C40 flag has no effect here.
		decode(input, count, encodationStartOffset, outputBuffer, outputBufferOffset);
	}

	/**
	 * <p>
	 * Returns decoding buffer length of ANSI X12 decoding process, that is twice the number of codewords.
	 * </p>
	 * 
	 * @param inputDataLength
	 *            - codewords number.
	 * @return buffer length for decoding data with specified number of codewords.
	 */
	@Override
	public int getDecodingBufferLength(int inputDataLength) {
		// Every two codewords expand to three values, so twice the codeword count always leaves
		// spare room.
		return inputDataLength * 2;
	}
}
