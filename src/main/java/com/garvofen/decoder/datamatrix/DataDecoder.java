/*
 * Turns the error-corrected codewords of a Data Matrix symbol into the bytes they encode. init
 * builds one decoder for each encodation mode and gives them a single scratch buffer sized for the
 * most demanding one. getData walks the codewords in ASCII mode. It handles digits, pads, shifts
 * and FNC1 itself. On a latch it hands off to the matching decoder and resumes at the input and
 * output positions that decoder reports. The shared outputData array gathers every mode's output,
 * and only the written part is copied into the returned bytes.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.common.IllegalDataFormatException;
import com.garvofen.decoder.specifications.datamatrix.ECC200.DataEncoding;

/**
 * <p>
 * Class designed to process data in Data Matrix format - to perform error correction, data transformation if it's necessary and extract
 * informative data part as byte array.
 * </p>
 * 
 */
class DataDecoder extends LowLevelDataDecoder implements DataEncoding {

	/**
	 * This is reused across calls; only the first p_out entries of each getData call count.
	 */
	private int[] outputData;

	private Base256Decoder base256Decoder;
	private AnsiX12Decoder ansiX12Decoder;
	private C40Decoder c40Decoder;
	private ECIDecoder eciDecoder;
	private EDIFACTDecoder edifactDecoder;

	@Override
	protected void init() {
		super.init();
		// Twice the maximum codeword count, because a two-digit codeword writes two bytes.
		outputData = new int[MAX_DATA_LENGTH * 2];

		int decodingBufferLength, maxDecodingBufferLength = 0;
		ansiX12Decoder = new AnsiX12Decoder();

		decodingBufferLength = ansiX12Decoder.getDecodingBufferLength(MAX_DATA_LENGTH);
		maxDecodingBufferLength = Math.max(maxDecodingBufferLength, decodingBufferLength);
		base256Decoder = new Base256Decoder();
		decodingBufferLength = base256Decoder.getDecodingBufferLength(MAX_DATA_LENGTH);
		maxDecodingBufferLength = Math.max(maxDecodingBufferLength, decodingBufferLength);
		c40Decoder = new C40Decoder();
		decodingBufferLength = c40Decoder.getDecodingBufferLength(MAX_DATA_LENGTH);
		maxDecodingBufferLength = Math.max(maxDecodingBufferLength, decodingBufferLength);
		eciDecoder = new ECIDecoder();
		decodingBufferLength = eciDecoder.getDecodingBufferLength(MAX_DATA_LENGTH);
		maxDecodingBufferLength = Math.max(maxDecodingBufferLength, decodingBufferLength);
		edifactDecoder = new EDIFACTDecoder();
		decodingBufferLength = edifactDecoder.getDecodingBufferLength(MAX_DATA_LENGTH);
		maxDecodingBufferLength = Math.max(maxDecodingBufferLength, decodingBufferLength);

		// One buffer serves all five decoders, which is possible because getData runs only one of
		// them at a time. It must be at least as long as the largest length any decoder asks for.
		int[] decodingBuffer = new int[maxDecodingBufferLength];

		ansiX12Decoder.setDecodingBuffer(decodingBuffer);
		base256Decoder.setDecodingBuffer(decodingBuffer);
		c40Decoder.setDecodingBuffer(decodingBuffer);
		eciDecoder.setDecodingBuffer(decodingBuffer);
		edifactDecoder.setDecodingBuffer(decodingBuffer);

	}

	/**
	 * <p>
	 * Returns decoding results for already prepared (errors corrected) data matrix.
	 * </p>
	 * 
	 * @return decoded version of data matrix.
	 * @throws IllegalDataFormatException
	 *             if prepared data matrix is in the incorrect data format.
	 */
	protected byte[] getData() throws IllegalDataFormatException {
		int[] data = getServiceData();
		int p_in = 0;
		int p_out = 0;
		// Only the data codewords for the current version are decoded; the error correction
		// codewords that follow are never read.
		int count = dataLength[versionIndex];

		int value;
		int macro = 0;

		// Each case consumes its own codewords and any sub-decoder call moves p_in forward, so the
		// loop ends once the reported position reaches count.
		while (p_in < count) {
			int b = data[p_in++];
			switch (b) {
			// Pad ends decoding because p_in jumps to count and every later codeword is ignored.
			case 129: {
				// Pad: the remaining codewords are padding
				p_in = count;
			}
				break;
			case 230: {
				// C40 latch
				c40Decoder.decode(data, count, p_in, outputData, p_out, false);
				// The C40 decoder's position lies past the unlatch codeword or the last full pair,
				// so ASCII decoding resumes there.
				p_in = c40Decoder.getEncodedDataPosition();
				p_out = c40Decoder.getDecodedDataPosition();
			}
				break;
			case 231: {
				// Base 256 latch
				base256Decoder.decode(data, count, p_in, outputData, p_out);
				p_in = base256Decoder.getEncodedDataPosition();
				p_out = base256Decoder.getDecodedDataPosition();
			}
				break;
			case 238: {
				// ANSI X12 latch
				ansiX12Decoder.decode(data, count, p_in, outputData, p_out);
				p_in = ansiX12Decoder.getEncodedDataPosition();
				p_out = ansiX12Decoder.getDecodedDataPosition();
			}
				break;

			case 239: {
				// Text latch
				c40Decoder.decode(data, count, p_in, outputData, p_out, true);
				p_in = c40Decoder.getEncodedDataPosition();
				p_out = c40Decoder.getDecodedDataPosition();
			}
				break;
			case 240: {
				// EDIFACT latch
				edifactDecoder.decode(data, count, p_in, outputData, p_out);
				p_in = edifactDecoder.getEncodedDataPosition();
				p_out = edifactDecoder.getDecodedDataPosition();
			}
				break;
			case 241: {
				// ECI
				eciDecoder.decode(data, count, p_in, outputData, p_out);
				p_in = eciDecoder.getEncodedDataPosition();
				p_out = eciDecoder.getDecodedDataPosition();
			}
				break;
			// p_in has already been incremented here, so p_in == 1 means FNC1 was the first
			// codeword; in that case it is dropped, and anywhere else it becomes byte 29.
			case 232: {
				// FNC1, output as group separator unless it leads the data
				if (p_in != 0 && p_in != 1) {
					outputData[p_out++] = 29;
				}
			}
				break;
			// The three codewords after this one are skipped unread, so structured append
			// information is never reported.
			case 233: {
				// Structured append, its three codewords are skipped
				p_in += 3;
			}
				break;
			// The next codeword is read even when it lies at or past count. Example: 66 gives 66 +
			// 127 = 193, which is 65 + 128 as in the ASCII mapping.
			case 235: {
				// Upper shift
				value = data[p_in++];
				outputData[p_out++] = value + 127;
			}
				break;
			case 236:
			case 237: {
				// Macro 05 or Macro 06, header and trailer are added to the result
				macro = b;
			}
				break;
			case 234:
			case 254: {
				// Ignored
			}
				break;

			default: {
				// Values 1 to 128 are ASCII plus one, so 66 gives 65 ('A'). Values 130 to 229
				// carry two digits, so 147 gives c = 17 and writes '1' then '7'. Values of 0 or
				// above 229 that are not handled above write nothing.
				if (b <= 128) {
					outputData[p_out++] = b - 1;
				} else if (b <= 229) {
					// Two digits
					int c = b - 130;
					int digit = c / 10 + 48;
					outputData[p_out++] = digit;
					digit = c % 10 + 48;
					outputData[p_out++] = digit;
				}
			}
			}
		}

		// The cast keeps the low 8 bits, so values from 128 to 255 turn into negative bytes.
		byte[] res = new byte[p_out + (macro != 0 ? 9 : 0)];
		int h = 0;
		if (macro != 0) {
			byte[] header = { '[', ')', '>', 30, '0', (byte) (macro == 236 ? '5' : '6'), 29 };
			System.arraycopy(header, 0, res, 0, header.length);
			h = header.length;
			res[res.length - 2] = 30;
			res[res.length - 1] = 4;
		}
		for (int i = 0; i < p_out; i++)
			res[h + i] = (byte) outputData[i];
		return res;
	}
}
