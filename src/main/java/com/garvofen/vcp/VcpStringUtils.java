/*
 * Byte-string helpers over a StringContainer, which pairs a Databyte buffer (StrPtr) with a
 * logical length (Size) and a capacity (AllocatedSize), and over zero-terminated Databyte strings
 * whose length StrSize measures up to the first 0 byte. The search helpers (VcpFindbyte,
 * FindSequence and the line finders) read through ChAt, which yields 0 outside 0..Size-1, so
 * callers may probe neighbouring positions without bounds checks. The editing helpers keep a 0
 * byte at index Size. ShiftSubstringA and AppendStringA grow the buffer through
 * ReallocStringContainerA before writing, and RemovebytesAt moves the byte at Size down with the
 * tail. The number helpers parse and print decimal text inside a container.
 */
package com.garvofen.vcp;

class VcpStringUtils {

    VcpStringUtils() {
    }

    public static final int InvalidPos = -1;

    public static boolean IsSpaceOrTab(byte ch){
        // Only tab (9) and space (0x20) match; CR, LF and other whitespace do not.
        return ((ch == (byte)9) || (ch == (byte)0x20));
    };

    public static boolean IsPrintable(byte ch){
        // The strict bounds exclude space and DEL. Because byte is signed, values 0x80 and above
        // are negative and also fail.
        return (0x20 < ch) && (ch < 0x7F);
    };

    public static boolean IsLower(byte ch){
        return (0x61 <= ch) && (ch <= 0x7A);
    };

    public static boolean IsNumber(byte ch){
        return (0x30 <= ch) && (ch <= 0x39);
    };

    /**
     * Counts bytes up to the first 0 byte or the buffer length, whichever comes first; a null
     * pointer gives 0.
     */
    public static int StrSize(Databyte strPtr){
        Databyte p = null;
        p = strPtr;

        int i = 0;
        if(p != null)
            while(p.length() > i && p.getAt(i) != 0) ++i;
        return i;
    };

    public static boolean CaseInsensitiveCompare(byte ch1, byte ch2){
        byte uch1, uch2;
        uch1 = ch1;
        uch2 = ch2;

        // Only ASCII lowercase letters are folded, so 'q' and 'Q' match but all other bytes must
        // be equal.
        if (IsLower(ch1)) uch1 = ToUpper(ch1);
        if (IsLower(ch2)) uch2 = ToUpper(ch2);
        return (uch1 == uch2);
    };

    public static byte ToUpper(byte ch){
        byte ch1 = ch;
        // Subtracting 32 maps 'a' (0x61) to 'A' (0x41).
        if(IsLower(ch1)) ch1 = (byte)(ch1 - (byte)32);
        return ch1;
    };

    /**
     * Scans linearly from startPos to Size-1 and returns the first matching index, or -1 if there
     * is none. Positions below 0 read as 0 through ChAt.
     */
    public static int VcpFindbyte(StringContainer cont, byte ch, int startPos, boolean caseSensitive){
        int bytePos = -1;
        boolean bytesEqual = false;

        for(int i = startPos; i < cont.Size; ++i){
            bytesEqual = caseSensitive ? (ChAt(cont, i) == ch) : CaseInsensitiveCompare(ChAt(cont, i), ch);
            if (bytesEqual) {
                bytePos = i;
                break;
            }
        }

        return bytePos;
    }

    public static int FindSequence(StringContainer cont, Databyte seq, int startPos)
    {
        int bytePos = InvalidPos;
        int i = startPos;
        // An empty sequence makes lastbytePos -1, so the loop never runs and InvalidPos is
        // returned.
        int sequenceSize = StrSize(seq);
        int lastbytePos = sequenceSize > 0 ? (cont.Size - sequenceSize) : -1;
        boolean found = false;

        if ((startPos >= 0) && ((startPos + sequenceSize) <= cont.Size)) {
            // Each pass finds the sequence's first byte from i onward, ignoring case, then checks
            // the whole sequence there. Because i advances by one per pass, a candidate that fails
            // is retried until i moves past it, and the first full match is still the one
            // returned.
            while (!found && (i <= lastbytePos)) {
                bytePos = VcpFindbyte(cont, seq.getAt(0), i, false);
                if (bytePos != InvalidPos) {
                    found = CheckSubstringAtPos(bytePos, cont, seq);
                }
                ++i;
            }
        }

        // bytePos may still hold a candidate that failed the full check, so it is reset here.
        if (!found) bytePos = InvalidPos;
        return bytePos;
    }

    /**
     * Always ignores case. It returns false when the substring is empty or would run past Size.
     */
    public static boolean CheckSubstringAtPos(int pos, StringContainer cont, Databyte substring) {
        boolean equal = false;
        int i = 0;

        int size = StrSize(substring);
        Databyte str = cont.StrPtr.add(pos);

        if ((pos != -1) && ((pos + size) <= cont.Size)) {
            for (i = 0; i < size; ++i) {
                equal = CaseInsensitiveCompare(str.getAt(i), substring.getAt(i));
                if (!equal) break;
            }
        }
        return equal;
    }

    /**
     * A dataLength of -1 means data is measured up to its 0 terminator; AllocatedSize counts that
     * extra terminator byte.
     */
    public static void InitStringContainerA(Databyte data, int dataLength, StringContainer cont) {
        cont.Size = (dataLength == -1) ? StrSize(data) : dataLength;
        cont.StrPtr = StrCpyA(data, dataLength);
        cont.AllocatedSize = cont.Size + 1;
    }

    public static Databyte StrCpyA(Databyte source, int bytesToCopy)
    {
        // A count of 0 makes CreateStringA return null, which StrCpy then ignores.
        if (bytesToCopy == -1) bytesToCopy = StrSize(source);
        Databyte dest = CreateStringA(bytesToCopy);
        StrCpy(dest, source, bytesToCopy);
        return dest;
    }

    public static Databyte CreateStringA(int size) {
        Databyte str = null;

        if (size > 0) {
            // One extra byte is reserved for the 0 terminator that StrCpy writes.
            int blockSize = size + 1;
            str = new Databyte(blockSize);
        }
        return str;
    }

    public static void StrCpy(Databyte dest, Databyte source, int bytesToCopy) {
        // Any negative count, not only -1, falls back to the zero-terminated length.
        if (bytesToCopy < 0) bytesToCopy = StrSize(source);

        if ((dest == null) || (source == null)) return;

        for (int i = 0; i < bytesToCopy; ++i) dest.setAt(i, source.getAt(i));
        // dest must hold bytesToCopy + 1 bytes to fit this terminator.
        dest.setAt(bytesToCopy, (byte)0);
    }

    public static void RemovebytesAt(int pos, int bytesToRemove, StringContainer cont)
    {
        int i = pos;
        Databyte str = cont.StrPtr;
        int removingSequenceEnd = pos + bytesToRemove;
        // Clamps the count so removal stops at Size; for example, Size 10, pos 8 and 5 bytes gives
        // 2 bytes removed.
        if (cont.Size < removingSequenceEnd) bytesToRemove -= (removingSequenceEnd - cont.Size);

        if ((pos >= 0) && (bytesToRemove > 0)) {
            cont.Size -= bytesToRemove;

            // The loop runs up to the new Size inclusive, so the byte at the old Size moves down
            // too. In the example above, Size becomes 8 and index 8 takes the byte from index 10.
            for(i = pos; i <= cont.Size; ++i) str.setAt(i, str.getAt(i + bytesToRemove));
        }
    }

    // Returns 0 for positions outside of the string.
    public static byte ChAt(StringContainer cont, int pos) {
        byte ch = 0;
        if ((pos >= 0) && (pos < cont.Size)) ch = cont.StrPtr.getAt(pos);
        return ch;
    }

    public static int FindEndOfLine(int startFindingPos, StringContainer cont) {
        int lfPos = InvalidPos;
        int endOfLine = InvalidPos;

        lfPos = VcpFindbyte(cont, (byte)'\n', startFindingPos, false);
        if (lfPos != InvalidPos) {
            endOfLine = lfPos;
            // For "ab\r\n" searched from 0, LF is at 3 and CR at 2, so 2 is returned: the index
            // just past the line's text.
            if (ChAt(cont, lfPos - 1) == (byte)'\r'){ // CR symbol before LF?
                endOfLine--;
            }
        } else endOfLine = cont.Size; // no LF symbol in the rest of string. Let's assume, that last line ends at the end of container (as it obviously was there).

        return endOfLine;
    }

    public static int FindBeginOfLine(int startFindingPos, StringContainer cont) {
        int i = InvalidPos;
        int beginingOfLine = InvalidPos;
        byte ch = 0;

        // Starting on an LF steps back one, so the line that ends at that LF is used rather than
        // the next one.
        i = ChAt(cont, startFindingPos) != (byte)'\n' ? startFindingPos : startFindingPos - 1;

        // Returns InvalidPos when no LF lies before the start, which is the case for the first
        // line.
        while(i >= 0) {
            ch = ChAt(cont, i);
            if (ch == (byte)'\n') {
                beginingOfLine = i + 1;
                break;
            }
            i--;
        }
        return beginingOfLine;
    }

    //expects the position to be set to the first symbol (CR or LF) of a line break sequence.
    public static boolean IsLineBreak(StringContainer cont, int pos) {
        byte ch = ChAt(cont, pos);
        byte nextCh = ChAt(cont, pos + 1);
        // A lone LF or CR followed by LF counts as a line break; a lone CR does not.
        return ((ch == '\n') || ((ch == '\r') && (nextCh == '\n')));
    }

    public static void ReallocStringContainerA(int requiredSize, int bytesReserve, StringContainer cont) {
        // The buffer grows only when it is too small, and then to requiredSize + bytesReserve; for
        // example, AllocatedSize 10, requiredSize 15 and a reserve of 20 give 35.
        if(cont.AllocatedSize < requiredSize) {
            int sizeIncrement = requiredSize - cont.AllocatedSize + bytesReserve;
            int newSize = cont.AllocatedSize + sizeIncrement;
            if (cont.StrPtr == null) cont.StrPtr = new Databyte(newSize);
            else cont.StrPtr.Realloc(newSize);
            cont.AllocatedSize = newSize;
        }
    }

    public static void AppendbyteA(byte ch, StringContainer cont) {
        if (cont != null) {
            // The byte is wrapped as a one-byte zero-terminated string, so appending the byte 0
            // adds nothing, because its StrSize is 0.
            Databyte str = new Databyte(2);
            str.setAt(0, ch);
            str.setAt(1, (byte)0);

            AppendStringA(str, cont);
        }
    }

    public static void AppendStringA(Databyte str, StringContainer cont)
    {
        if(cont != null) {
            int size = StrSize(str);
            ReallocStringContainerA((cont.Size + size + 1) * 1, 20, cont);
            // Moves StrPtr's index forward by Size so that StrCpy writes from the current end. The
            // index is moved back before Size grows, because both moves must use the same Size.
            cont.StrPtr.setIndex(cont.StrPtr.getIndex() + cont.Size);
            StrCpy(cont.StrPtr, str, size);
            cont.StrPtr.setIndex(cont.StrPtr.getIndex() - cont.Size);
            cont.Size += size;
        }
    }

    public static void ShiftSubstringA(int pos, int shiftSize, StringContainer cont) {
        ReallocStringContainerA(cont.Size + (shiftSize + 1), 6, cont);

        // Copies backwards from the terminator at Size, so each byte is moved before the shifted
        // copy overwrites it. Bytes pos..pos+shiftSize-1 keep their old content for the caller to
        // overwrite.
        for(int i = cont.Size; pos <= i; --i) cont.StrPtr.setAt(i + shiftSize, cont.StrPtr.getAt(i));

        cont.Size += shiftSize;
        cont.StrPtr.setAt(cont.Size, (byte)0);
    }

    public static void InsertSubstringA(int pos, Databyte substring, StringContainer cont) {
        int substringSize = 0;
        // A pos equal to Size is allowed and appends at the end.
        boolean validArgs = ((cont != null) && (substring != null) && (pos >= 0) && (pos <= cont.Size));

        if (validArgs) {
            substringSize = StrSize(substring);
            ShiftSubstringA(pos, substringSize, cont);
            for(int i = 0; i < substringSize; ++i) cont.StrPtr.setAt(pos + i, substring.getAt(i));
        }
    }
    public static void InsertbyteA(int pos, byte ch, StringContainer cont) {
        if((cont != null) && (pos >= 0) && (pos <= cont.Size)) {
            ShiftSubstringA(pos, 1, cont);
            cont.StrPtr.setAt(pos, ch);
        }
    }

    public static boolean NbrIsNegative(StringContainer cont, int nbrBegin) {
        return NbrHasSign(cont, nbrBegin) && (ChAt(cont, nbrBegin) == (byte)'-');
    }

    public static boolean NbrHasSign(StringContainer cont, int nbrBegin) {
        byte b1 = ChAt(cont, nbrBegin);
        byte b2 = ChAt(cont, nbrBegin + 1);
        // A sign counts only when a digit follows it, so a lone "-" or "-x" has no sign.
        return ((b1 == (byte)'-') || (b1 == (byte)'+')) && IsNumber(b2);
    }

    /**
     * Parses the bytes in [nbrBegin, nbrEnd) and writes nbr[0] only on success. For "-42" with
     * withSign, the sign is skipped, resNbr becomes 4 and then 42, and nbr[0] is -42; without
     * withSign the same text fails on '-'.
     */
    public static boolean DecStrToInt(StringContainer cont, boolean withSign, int nbrBegin, int nbrEnd, int[] nbr)
    {
        boolean ok = false;
        int pos = nbrBegin;
        int resNbr = 0;
        boolean validArgs = (cont != null) && (nbrBegin >= 0) && (nbrBegin < nbrEnd) && (nbrEnd <= cont.Size);

        if (validArgs) {
            if(withSign && (nbrBegin + 1 < nbrEnd) && NbrHasSign(cont, nbrBegin)) {
                pos++;
            }

            for(; pos < nbrEnd; ++pos) {
                byte ch = ChAt(cont, pos);
                if(!IsNumber(ch)) break;
                resNbr *= 10;
                resNbr += ch - '0';
            }
            if(pos == nbrEnd) {
                nbr[0] = (withSign && NbrIsNegative(cont, nbrBegin)) ? -resNbr : resNbr;
                ok = true;
            }
        }
        return ok;
    }

    /**
     * Digits are inserted at index 0, least significant first, so the number lands before any
     * existing content; for 305 the code inserts '5', then '0', then '3'. The do-while writes "0"
     * for zero, and n % 10 stays within 0..9 only when nbr is non-negative.
     */
    public static void UIntToDecStrA(int nbr, StringContainer cont)
    {
        Databyte digits = new Databyte("0123456789");

        int n = nbr;
        do {
            int rest = n % 10;
            InsertbyteA(0, digits.getAt(rest), cont);
            n /= 10;
        } while (n > 0);
    }

};
