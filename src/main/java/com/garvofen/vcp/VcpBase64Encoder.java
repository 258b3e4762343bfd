/*
 * Encodes bytes to Base64 and appends the symbols to a StringContainer through VcpStringUtils.
 * EncodeToBase64A packs up to three bytes into a 24-bit buffer. Once the buffer is full,
 * AppendbytesFromBufferA emits four 6-bit symbols from the decoder's shared alphabet. The last
 * group is left-aligned, emitted in short form and padded by AppendEqualitySignsA.
 */
package com.garvofen.vcp;

class VcpBase64Encoder
{
	private static final int MaxbytesInBufferCount = 3;
	private static final int MaxEncodedbytesInBufferCount = 4;
	private static final int BitsInBufferElementCount = 6;

	private static void AppendbytesFromBufferA(int buffer, int bytesInBuffer, StringContainer encodedData)
	{
		// number of encoded symbols produced by 0..3 buffered bytes
		final int[] encodedbytesInBuffer = new int[] { 0, 2, 3, 4 };
		// With 1 byte buffered this is 2, so the loop emits only the top two 6-bit groups, for i =
		// 3 and i = 2.
		int lastEncodedbyteIndex = MaxEncodedbytesInBufferCount - encodedbytesInBuffer[bytesInBuffer];
		for (int i = MaxbytesInBufferCount; lastEncodedbyteIndex <= i; i--)
		{
			// Equals (buffer >> 6i) & 63: the shifted buffer minus its higher bits.
			int byteIdx = (buffer >> (i * BitsInBufferElementCount)) - ((buffer >> (i + 1) * BitsInBufferElementCount) << BitsInBufferElementCount);
			byte ch = VcpStringUtils.ChAt(VcpBase64Decoder._b64SymbolsG, byteIdx);
			VcpStringUtils.AppendbyteA(ch, encodedData);
		}
	}

	private static void AppendEqualitySignsA(int bytesInBuffer, StringContainer encodedData)
	{
		// One leftover byte gets two '=' and two bytes get one. Three bytes need none and match no
		// case.
		switch (bytesInBuffer)
		{
		case 0: return;
		case 1:
			VcpStringUtils.AppendbyteA((byte)'=', encodedData);
			// fall through
		case 2:
			VcpStringUtils.AppendbyteA((byte)'=', encodedData);
		}
	}

	public static void EncodeToBase64A(final Databyte data, int dataSize, StringContainer encodedData)
	{
		int buffer = 0;
		int i = 0;
		int bytesInBuffer = 0;
		for (; i < dataSize; )
		{
			// A full buffer is flushed only on the next pass, so the last full group is emitted
			// after the loop.
			if (bytesInBuffer < MaxbytesInBufferCount)
			{
				buffer <<= 8;
				buffer += (int)data.getAt(i) & 0xFF;
				bytesInBuffer++;
				i++;
				continue;
			}
			AppendbytesFromBufferA(buffer, bytesInBuffer, encodedData);
			buffer = 0;
			bytesInBuffer = 0;
		}
		// Shifts by 8 bits per missing byte to left-align the group. With empty input no bytes are
		// buffered, so nothing is written.
		AppendbytesFromBufferA(buffer << ((MaxbytesInBufferCount - bytesInBuffer) * (BitsInBufferElementCount + 2)), bytesInBuffer, encodedData);
		AppendEqualitySignsA(bytesInBuffer, encodedData);
	}
}
