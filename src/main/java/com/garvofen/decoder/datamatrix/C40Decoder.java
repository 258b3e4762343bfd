/*
 * Decodes C40 and Text runs of Data Matrix codewords and provides the pair expansion that the ANSI
 * X12 decoder reuses. expandCodeWords turns each pair of codewords into three values from 0 to 39
 * in the shared pTempOutPutData buffer. It starts at encodedDataPosition and leaves that field
 * past the run. The six-argument decode then walks those values: 0, 1 and 2 pick a shift set, and
 * any other value is a basic-set character. The flag selects Text or C40 mapping in basicSet and
 * shift3. Positions reached in the input and output are left in the inherited fields for the
 * caller.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.specifications.datamatrix.ECC200.DataEncoding;
import com.garvofen.decoder.tools.AbstractDataDecoder;

/**
 * <p>
 * Decoder of data encodation in C40 mode, it's also used as a base decoder for Text data encodation decoding. Data encodation is presented in Data
 * Matrix as a set of codewords (either single codeword or two codewords combined by a mathematical formula).
 * </p>
 * 
 */
class C40Decoder extends AbstractDataDecoder implements DataEncoding.C40DataEncoding {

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
	 * @param count
	 *            - actual number of codewords in 'data' array.
	 * @param startPosition
	 *            - offset of the first codeword to be decoded.
	 * @param res
	 *            - output buffer.
	 * @param resOffset
	 *            - offset of the first place in output buffer in which decoded data should be placed.
	 * @param TermsFlag
	 *            - indicates whether Text data encodation decoding (<b>true</b>) or C40 data encodation decoding (<b>false</b>) procedure will be
	 *            used.
	 */
	public void decode(int[] data, int count, int startPosition, int[] res, int resOffset, boolean TermsFlag) {

		// The scratch buffer is supplied from outside and shared, so its length is checked against
		// the worst case for this count before anything is written.
		if (pTempOutPutData == null || pTempOutPutData.length < getDecodingBufferLength(count)) {
			throw new IllegalStateException("Set decoding buffer with length >= " + getDecodingBufferLength(count)
					+ " using setDecodingBuffer(byte[]) method before decoding.");
		}
		encodedDataPosition = startPosition;

		int resChar;
		int tempSize = expandCodeWords(data, count);

		// Holds the index after the unlatch codeword or the last full pair, for the caller to
		// resume from.
		int encodedDataPositionTmp = encodedDataPosition;

		for (int i = 0; i < tempSize; i++) {
			int value = pTempOutPutData[i];
			// A pair always gives three values, so a run that does not fill its last triplet ends
			// in a zero; that zero is dropped instead of being read as Shift 1.
			if (i == tempSize - 1 && value == 0) {
				// A trailing zero value is padding
				break;
			}

			// A shift whose following value lies past the expanded data writes nothing, so a
			// truncated run never reads beyond tempSize.
			switch (value) {
			case 0:
				// Shift 1: the next value is output unchanged.
				if (i + 1 < tempSize) {
					// The raw value from 0 to 39 is written with no mapping at all.
					value = pTempOutPutData[++i];
					res[resOffset++] = value;
				}
				break;
			case 1:
				// Shift 2
				if (i + 1 < tempSize) {
					value = pTempOutPutData[++i];
					// Value 30 in the Shift 2 set is Upper Shift. The next character is decoded
					// through its own set and 128 is added, for example a basic value 14 in C40
					// gives 65 + 128 = 193.
					if (value == 30) {
						// Upper Shift: the next character is decoded and its value raised by 128.
						if (i + 1 < tempSize) {
							value = pTempOutPutData[++i];
							switch (value) {
							case 0:
								if (i + 1 < tempSize) {
									res[resOffset++] = pTempOutPutData[++i] + 128;
								}
								break;
							case 1:
								if (i + 1 < tempSize) {
									value = pTempOutPutData[++i];
									res[resOffset++] = shift2(value) + 128;
								}
								break;
							case 2:
								if (i + 1 < tempSize) {
									value = pTempOutPutData[++i];
									resChar = shift3(value, TermsFlag);
									res[resOffset++] = resChar + 128;
								}
								break;
							default:
								res[resOffset++] = basicSet(value, TermsFlag) + 128;
								break;
							}
						}
						break;
					}
					resChar = shift2(value);
					res[resOffset++] = resChar;
				}
				break;
			case 2:
				// Shift 3
				if (i + 1 < tempSize) {
					value = pTempOutPutData[++i];
					resChar = shift3(value, TermsFlag);
					res[resOffset++] = resChar;
				}
				break;
			default:
				// Basic set
				resChar = basicSet(value, TermsFlag);
				res[resOffset++] = resChar;
				break;
			}

		}

		// decodedDataPosition gets the first output slot not yet written.
		encodedDataPosition = encodedDataPositionTmp;
		decodedDataPosition = resOffset;

	}

	/**
	 * <p>
	 * Stub. See decode(int[] data, int count, int startPosition, int[] res, int resOffset, boolean TermsFlag) method.
	 * </p>
	 * 
	 * @param data
	 *            - codeword values.
	 * @param count
	 *            - actual number of codewords in 'data' array.
	 * @param startPosition
	 *            - offset of the first codeword to be decoded.
	 * @param res
	 *            - output buffer.
	 * @param resOffset
	 *            - offset of the first place in output buffer in which decoded data should be placed.
	 */
	@Override
	public void decode(int[] data, int count, int startPosition, int[] res, int resOffset) {
		// Only the six-argument form knows whether to decode as Text or as C40, so this entry
		// point always refuses.
		throw new com.garvofen.decoder.compatibility.UnsupportedOperationException("Use decode(byte[], int, int , byte[] , int, boolean) method instead.");
	}

	/**
	 * <p>
	 * Expands codewords to C40 values, every pair of codewords gives three values.
	 * </p>
	 * <p>
	 * Expansion stops at the unlatch codeword (254) or when a single codeword remains.
	 * </p>
	 * 
	 * @param encodeData
	 *            - codewords to be expanded.
	 * @param count
	 *            - actual number of significant codewords in 'encodeData' array.
	 * @return number of expanded data characters.
	 */
	protected int expandCodeWords(int[] encodeData, int count) {
		int d1;
		int resOffset = 0;
		int offset = encodedDataPosition;

		// Expansion stops at the end of count, after consuming an unlatch codeword (254), or in
		// front of a single leftover codeword, which is then left for the caller.
		while (offset < count) {
			// check for unlatch
			if (encodeData[offset] == 254) {
				offset++;
				break;
			}

			// A single remaining codeword does not form a pair
			if (offset == count - 1)
				break;

			// Example: codewords 91 and 11 give 91 * 256 + 11 - 1 = 23306. 23306 / 1600 = 14, then
			// 23306 % 1600 = 906, 906 / 40 = 22 and 906 % 40 = 26. The values 14, 22 and 26 decode
			// in C40 to 'A', 'I' and 'M'.
			d1 = encodeData[offset++] << 8;
			d1 += encodeData[offset++] - 1;
			int nTemp = (d1 / 1600);
			pTempOutPutData[resOffset++] = nTemp;

			nTemp = (d1 % 1600);
			pTempOutPutData[resOffset++] = (nTemp / 40);

			pTempOutPutData[resOffset++] = (nTemp % 40);

		}
		encodedDataPosition = offset;
		return resOffset;
	}

	// Maps a Shift 2 set value to its character value.
	private static int shift2(int d) {
		// Value 0 gives 33 ('!') and 14 gives 47 ('/'). Values 15 to 21 give 58 to 64, and 22 to
		// 26 give 91 to 95. Values of 27 or more are returned unchanged.
		if (d < 15) {
			d += 33;
		} else if (d < 22) {
			d += 43;
		} else if (d < 27) {
			d += 69;
		}
		return d;
	}

	// Maps a Shift 3 set value to its character value.
	private static int shift3(int d, boolean isTerm) {
		// For C40 every value is shifted by 96, so 1 becomes 97 ('a'). For Text, 0 becomes 96, 1
		// to 26 become 'A' to 'Z' (1 + 64 = 65), and 27 to 31 become 123 to 127. Values of 32 or
		// more are returned as they are.
		if (!isTerm) {
			d += 96;
		} else if (d == 0) {
			d = 96;
		} else if (d < 27) {
			// Upper case letters
			d += 64;
		} else if (d < 32) {
			d += 96;
		}
		return d;
	}

	// Maps a basic set value to its character value.
	private static int basicSet(int d, boolean isTerm) {
		// This is only reached for values of 3 or more, because 0, 1 and 2 are taken as shifts by
		// the caller. Values 4 to 13 give digits in both modes, for example 4 + 44 = 48 ('0').
		// From 14 up, C40 gives capitals (14 + 51 = 65, 'A') and Text gives lower case (14 + 83 =
		// 97, 'a').
		int resChar;
		if (!isTerm) {
			// Process as C40
			if (d == 3) { // Space
				resChar = ' ';
			} else if (d < 14) {
				// 0..9
				resChar = d + 44;
			} else {
				// A..Z
				resChar = d + 51;
			}
		} else {
			// Process as Text
			if (d == 3) { // Space
				resChar = ' ';
			} else if (d < 14) {
				// 0..9
				resChar = d + 44;
			} else {
				// a..z
				resChar = d + 83;
			}
		}
		return resChar;
	}

	/**
	 * <p>
	 * Returns decoding buffer length of either Text or C40 decoding process, that is twice the number of codewords.
	 * </p>
	 * 
	 * @param inputDataLength
	 *            - codewords number.
	 * @return buffer length for decoding data with specified number of codewords.
	 */
	@Override
	public int getDecodingBufferLength(int inputDataLength) {
		// This matches the X12 sizing; three values per two codewords need only 1.5 times the
		// count.
		return 2 * inputDataLength;
	}

}
