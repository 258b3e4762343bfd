/*
 * Decodes standard Base64 text held in a Databyte into a new byte buffer. DecodeBase64A checks the
 * length and sizes the output with CalcDecodedDataSize. Decode then looks up each symbol in the
 * shared alphabet, packs four 6-bit values into a 24-bit buffer and hands each full group to
 * Appendbytes, which writes at most three bytes, bounded by the computed size. The encoder uses
 * the same alphabet container.
 */
package com.garvofen.vcp;

class VcpBase64Decoder
{
	private static final int BitsInBufferElementCount = 6;
	private static final String Base64CodeByteS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static final StringContainer _b64SymbolsG = new StringContainer(new Databyte(Base64CodeByteS), Base64CodeByteS.length());

	private static int PushFront(int chIndex, int buffer)
	{
		// Shifts the buffer six bits left and adds the new symbol value, so four pushes fill 24
		// bits.
		return (buffer << BitsInBufferElementCount) + chIndex; 
	}

	private static void Appendbytes(int buffer, int currentSize, int decodedDataSize, final Databyte decodedData)
	{
		Databyte strEnd = decodedData.add(currentSize);
		// Nothing is written for an all-zero buffer or once the output is full. The size checks
		// trim the last group, so with 2 output bytes and currentSize 0 only positions 0 and 1 are
		// set.
		if (buffer != 0 && currentSize < decodedDataSize)
		{
			if (currentSize + 2 < decodedDataSize)
				strEnd.setAt(2, (byte)buffer);
			int i = buffer >> 8;
			if (currentSize + 1 < decodedDataSize)
				strEnd.setAt(1, (byte)i);
			strEnd.setAt(0, (byte)(i >> 8));
		}
	}

	private static boolean Decode(final Databyte encodedVal, int bytesToDecode, int decodedDataSize, final Databyte decodedData)
	{
		final int TotalbytesInBufferCount = 4;
		boolean ok = true;
		int buffer = 0;
		int elementsInBuffer = 0;
		int decodedDataCurrentSize = 0;
		// Stops at the first '=', so padding is never looked up in the alphabet.
		for (int i = 0; i < bytesToDecode && encodedVal.getAt(i) != '='; i++)
		{
			int chIndex = VcpStringUtils.VcpFindbyte(_b64SymbolsG, encodedVal.getAt(i), 0, true);
			// A symbol outside the alphabet makes the result false and ends the loop, and bytes
			// already written stay in place.
			if (chIndex == -1)
			{
				ok = false;
				break;
			}
			buffer = PushFront(chIndex, buffer);
			elementsInBuffer++;
			if (elementsInBuffer == TotalbytesInBufferCount)
			{
				elementsInBuffer = 0;
				Appendbytes(buffer, decodedDataCurrentSize, decodedDataSize, decodedData);
				buffer = 0;
				decodedDataCurrentSize += TotalbytesInBufferCount - 1;
			}
		}
		// Left-aligns a partial group: with two leftover symbols the 12 bits shift by 12, so the
		// first byte lands in the top octet.
		buffer <<= (TotalbytesInBufferCount - elementsInBuffer) * BitsInBufferElementCount;
		Appendbytes(buffer, decodedDataCurrentSize, decodedDataSize, decodedData);
		return ok;
	}

	static int CalcDecodedDataSize(int bytesToDecode, final Databyte encodedVal)
	{
		// every 4 encoded symbols give 3 bytes, minus trailing padding
		int decodedDataSize = bytesToDecode * 3 / 4;
		// For example, 8 symbols give 6 bytes, and an ending of '==' lowers that to 4.
		if (encodedVal.getAt(bytesToDecode - 1) == '=')
		{
			decodedDataSize--;
			if (encodedVal.getAt(bytesToDecode - 2) == '=')
				decodedDataSize--;
		}
		return decodedDataSize;
	}

	public static Databyte DecodeBase64A(final Databyte encodedVal, int bytesToDecode, int[] bytesCount)
	{
		Databyte decodedData = null;
		// A length that is zero or not a multiple of four returns null and leaves bytesCount
		// untouched.
		if (bytesToDecode != 0 && bytesToDecode % 4 == 0)
		{
			int decodedDataSize = CalcDecodedDataSize(bytesToDecode, encodedVal);
			decodedData = VcpStringUtils.CreateStringA(decodedDataSize);
			// bytesCount is an out-parameter whose first element gets the size, or 0 when decoding
			// fails.
			bytesCount[0] = decodedDataSize;
			boolean ok = Decode(encodedVal, bytesToDecode, decodedDataSize, decodedData);
			if (!ok)
			{
				decodedData = null;
				bytesCount[0] = 0;
			}
		}
		return decodedData;
	}
}
