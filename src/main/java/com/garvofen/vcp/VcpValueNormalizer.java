/*
 * Turns the raw value text that follows a property's parameters into one logical line, in place,
 * before the value is decoded. Quoted-printable values have their soft line breaks removed, values
 * in other known encodings have their folded lines joined, and unknown encodings are left
 * untouched. Each pass rewrites the container and returns where the value's line ends, or -1 when
 * the value is empty.
 */
package com.garvofen.vcp;

class VcpValueNormalizer {
	// Finds a line fold (CRLF or LF followed by a space or tab) and reports its length.
	private static int FoldingSequencePos(int startPos, StringContainer cont, int[] bytesInSequence) {
		boolean prevIsCr = true;
		int foldingSequencePos = -1;
		// Only the first line feed at or after startPos is examined; if no space or tab follows
		// it, it ends the value and no fold is reported.
		int lfPos = VcpStringUtils.VcpFindbyte(cont, (byte)0xA, startPos, false);
		if (lfPos != -1) {
			byte nextCh = VcpStringUtils.ChAt(cont, lfPos + 1);
			boolean nextIsSpaceOrTab = (nextCh == (byte)0x9) || (nextCh == (byte)0x20); 
			if (nextIsSpaceOrTab) {
				// Includes the CR when present, so "ab\r\n c" yields a fold at index 2 spanning 3
				// bytes and "ab\n c" a fold at index 2 spanning 2.
				prevIsCr = (VcpStringUtils.ChAt(cont, lfPos - 1) == (byte)0xD);
				foldingSequencePos = prevIsCr ? lfPos - 1 : lfPos;
				bytesInSequence[0] = prevIsCr ? 3 : 2;
			}
		}
		return foldingSequencePos;
	}
	/**
	 * Searches again from the same position after each removal, because the following bytes shift
	 * down and may start another fold. It then returns the end of the now-single line.
	 */
	private static int UnfoldValue(int valueBegining, StringContainer cont) {
		int pos = valueBegining;
		while (true) {
			int[] bytesInSequence = new int[1];
			int foldingSequencePos = FoldingSequencePos(pos, cont, bytesInSequence);
			if (foldingSequencePos == -1)
				return VcpStringUtils.FindEndOfLine(pos, cont);
			VcpStringUtils.RemovebytesAt(foldingSequencePos, bytesInSequence[0], cont);
			pos = foldingSequencePos;
		}
	}
	// Finds a quoted-printable soft line break ("=" followed by CRLF or LF) and reports its length.
	private static int SoftLineBreakPos(int startPos, StringContainer cont, int[] bytesInSequence) {
		int softLineBreakPos = -1;
		int lfPos = VcpStringUtils.VcpFindbyte(cont, (byte)0xA, startPos, false);
		if (lfPos != -1) {
			byte prevCh = VcpStringUtils.ChAt(cont, lfPos - 1);
			byte prevPrevCh = VcpStringUtils.ChAt(cont, lfPos - 2);
			// In "ab=\r\nc" the line feed is at index 4, so the break starts at index 2 and
			// removing 3 bytes leaves "abc". Unlike a fold, no whitespace is needed after the line
			// feed.
			if (prevCh == (byte)0xD && prevPrevCh == (byte)0x3D) {
				softLineBreakPos = lfPos - 2;
				bytesInSequence[0] = 3;
			}
			else if (prevCh == (byte)0x3D) {
				softLineBreakPos = lfPos - 1;
				bytesInSequence[0] = 2;
			}
		}
		return softLineBreakPos;
	}
	private static int RemoveSoftLineBreaks(int valueBegining, StringContainer cont) {
		int pos = valueBegining;
		while (true) {
			int[] bytesInSequence = new int[1];
			int softLineBreakPos = SoftLineBreakPos(pos, cont, bytesInSequence);
			if (softLineBreakPos == -1)
				return VcpStringUtils.FindEndOfLine(pos, cont);
			pos = softLineBreakPos;
			VcpStringUtils.RemovebytesAt(softLineBreakPos, bytesInSequence[0], cont);
		}
	}
	/**
	 * Returns the end position of the normalized line, or -1 for an unknown encoding.
	 */
	public static int NormalizeValue(int valueBegining, VcpVCardAttributesPrivate.ValueEncoding encoding, StringContainer cont) {
		int valueEndPos = -1;
		if (encoding != VcpVCardAttributesPrivate.ValueEncoding.EncodingQp && encoding != VcpVCardAttributesPrivate.ValueEncoding.EncodingUnknown)
		{
			valueEndPos = UnfoldValue(valueBegining, cont);
		}
		else if (encoding == VcpVCardAttributesPrivate.ValueEncoding.EncodingQp) {
			valueEndPos = RemoveSoftLineBreaks(valueBegining, cont);
		}
		// A value whose end equals its beginning is empty and is reported as -1, the same as no
		// value.
		if (valueEndPos == valueBegining)
			valueEndPos = -1;
		return valueEndPos;
	}
}
