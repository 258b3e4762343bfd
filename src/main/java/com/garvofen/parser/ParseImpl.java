/*
 * Holds the byte-level helpers the parsers share: scanning for characters and unescaped
 * separators, copying and unescaping byte ranges, building vCard and vCalendar text in a growing
 * buffer, and filling a tag's field list. A range is given as two DataString objects over the same
 * array, read from the first's cursor up to the second's. StringAccumulator grows one buffer:
 * MakeBuffer reserves room and returns a view at the used end, the caller writes into it, and
 * UseBuffer commits the bytes written. Fields go in two passes: BookField counts, CreateFields
 * allocates, and AppendField fills in the same order.
 */
package com.garvofen.parser;

import com.ralvenia.sdk.decoder.Tag;

class ParseImpl {

    /**
     * Counts fields in the booking pass, then tracks the next free slot while fields are appended.
     */
    public static class FieldsAccountant
    {
        public FieldsAccountant()
        {
            FieldsCount = 0;
            FieldIndex = 0;
        }
        public int FieldsCount;
        public int FieldIndex;
    }

    /**
     * StrSize is PStr's capacity and UsedSize is the number of bytes committed so far.
     */
    public static class StringAccumulator
    {
        public StringAccumulator()
        {
            StrSize = 0;
            UsedSize = 0;
            PStr = null;
        }
        public DataString PStr;
        public int   StrSize;
        public int   UsedSize;
    }

    static boolean IsDigit(byte num)
    {
        return ((num >= '0') && (num <= '9'));
    }

    /**
     * Parses the decimal digits in the range into result[0]; for example, "42" gives 0*10+4 = 4,
     * then 4*10+2 = 42. An empty range yields 0 with Success, and any non-digit resets the result
     * to 0 and returns Unrecognized. The caller's pData cursor is not moved, because add returns a
     * new object.
     */
    public static Parser.ParseResult UintFromStr(DataString pData, DataString pDataEnd, int[] result)
    {
        Parser.ParseResult parseResult;
        result[0] = 0;
        for (; pData.Pointer < (pDataEnd.Pointer); pData = pData.add(1))
        {
            if (!IsDigit(pData.GetCurrent()))
            {
                result[0] = 0;
                parseResult = Parser.ParseResult.PResult_Unrecognized;
                return parseResult;
            }
            else
            {
                result[0] = result[0] * 10 + pData.GetCurrent() - '0';
            }
        }
        parseResult = Parser.ParseResult.PResult_Success;
        return parseResult;
    }

    /**
     * Returns a view at the first matching byte, or pDataEnd itself when there is no match.
     */
    static DataString FindChar(DataString pData, DataString pDataEnd, char wanted) {
        for (; pData.Pointer < pDataEnd.Pointer; pData = pData.add(1))
        {
            if (pData.GetCurrent() == (byte)wanted)
            {
                return pData;
            }
        }
        return pDataEnd;
    }

    // A separator preceded by an odd number of backslashes is escaped and skipped.
    static DataString FindSeparator(DataString pFieldBegin, DataString pDataEnd, char separator) {
        for (;;)
        {
            DataString pSeparator = FindChar(pFieldBegin, pDataEnd, separator);
            if (pDataEnd.Pointer == pSeparator.Pointer)
            {
                return pDataEnd;
            }
            else
            {
                // Walks back over the run of backslashes before the separator, stopping at
                // pFieldBegin, so the distance below is that run's length plus one. For a\;b the
                // run is 1 and the distance 2, which is even, so the search resumes after the
                // separator.
                DataString pNotBackslash = pSeparator.sub(1);
                while (pNotBackslash.Pointer >= pFieldBegin.Pointer && pNotBackslash.GetCurrent() == (byte)'\\')
                {
                    pNotBackslash.decrement();
                }
                if ((pSeparator.sub(pNotBackslash) & 1) == 1)
                {
                    return pSeparator;
                }
                else
                {
                    pFieldBegin = pSeparator.add(1);
                }
            }
        }
    }

    /**
     * Copies the range into pDst's array starting at its cursor and returns a view just past the
     * last byte written. pDst keeps its cursor, so the caller holds both ends. pDst must have room
     * for the whole range.
     */
    static DataString CopyPart(DataString pSrc, DataString pSrcEnd, DataString pDst)
    {
        DataString pDst2 = pDst.add(0);
        int i = pDst.Pointer;
        for (; pSrc.Pointer < pSrcEnd.Pointer; pSrc = pSrc.add(1))
        {
            pDst2.SetCurrent(pSrc.GetCurrent());
            pDst2 = pDst2.add(1);
        };
        pDst.Data = pDst2.Data;
        pDst.Pointer = i;
        return pDst2;
    }

    /**
     * Unlike CopyPart, this moves both cursors in place until pSrc reaches its array end, then
     * returns pDst at its advanced position.
     */
    static DataString CopyFull(DataString pSrc, DataString pDst)
    {
        while (pSrc.IsNotNull())
        {
            pDst.SetCurrent(pSrc.GetCurrent());
            pSrc.increment();
            pDst.increment();
        }
        return pDst;
    }

    /**
     * Allocates an array exactly as long as the range and copies the range into it. The copy
     * starts at cursor 0, and the result is always Success.
     */
    static Parser.ParseResult CreateCopy(DataString pBegin, DataString pEnd, DataString[] ppResult)
    {
        int length = pEnd.Pointer - pBegin.Pointer;
        ppResult[0] = new DataString(length);
        CopyPart(pBegin, pEnd, ppResult[0]);
        return Parser.ParseResult.PResult_Success;
    }

    static byte ToUpperCase(byte symbol)
    {
        if ((byte)('a') <= symbol && symbol <= (byte)('z'))
        {
            return (byte) (symbol - (byte)('a') + (byte)('A'));
        }

        return symbol;
    }

    /**
     * Compares case-insensitively for ASCII letters only. Returns true only when every prefix byte
     * matched before the data range ran out; a null prefix gives false. The prefix's own cursor is
     * advanced, so it ends just after the bytes compared.
     */
    static boolean IsPrefixed(DataString pData, DataString pDataEnd, DataString pPrefix)
    {
        boolean prefixed = false;
        if (pPrefix != null)
        {
            while ((pData.Pointer < pDataEnd.Pointer) && pPrefix.IsNotNull())
            {
                if (ToUpperCase(pData.GetCurrent()) != ToUpperCase(pPrefix.GetCurrent()))
                {
                    return prefixed;
                }
                pData = pData.add(1);
                pPrefix.increment();
            }
            if (pPrefix.IsNotNull())
            {
                prefixed = false;
            }
            else
            {
                prefixed = true;
            }
        }
        return prefixed;
    }

    /**
     * Gives an upper bound for the unescaped size: the range length, since unescaping only removes
     * bytes. It returns 0 for an empty range or for one lone backslash.
     */
    static int RoughtUnescapedLength(DataString pBegin, DataString pEnd)
    {
        if (pBegin.Pointer >= pEnd.Pointer || pBegin.GetCurrent() == (byte)('\\') && (pEnd.Pointer - pBegin.Pointer) == 1)
            return 0;
        return pEnd.Pointer - pBegin.Pointer;
    }

    /**
     * A backslash is dropped and the byte after it is copied as is, so \\ gives one backslash. A
     * trailing backslash with nothing after it is dropped. Like CopyPart, this returns a view just
     * past the last byte written.
     */
    static DataString Unescape(DataString pSrc, DataString pSrcEnd, DataString pDst)
    {
        DataString pDst2 = pDst.add(0);
        int i = pDst.Pointer;
        for (; pSrc.Pointer < pSrcEnd.Pointer; pSrc = pSrc.add(1))
        {
            if (pSrc.GetCurrent() == (byte)('\\'))
            {
                pSrc = pSrc.add(1);
                if (pSrc.Pointer == pSrcEnd.Pointer)
                {
                    break;
                }
            }
            pDst2.SetCurrent(pSrc.GetCurrent());
            pDst2 = pDst2.add(1);
        }
        pDst.Data = pDst2.Data;
        pDst.Pointer = i;
        return pDst2;
    }

    static Parser.ParseResult CreateUnescaped(DataString pSrc, DataString pSrcEnd, DataString[] ppResult)
    {
        Parser.ParseResult result;
        // When the length is 0, ppResult[0] is left untouched, so a null there stays null and is
        // later skipped by BookField and AppendField.
        int length = RoughtUnescapedLength(pSrc, pSrcEnd);
        if (0 == length)
        {
            result = Parser.ParseResult.PResult_Success;
        }
        else
        {
            ppResult[0] = new DataString(length);
            Unescape(pSrc, pSrcEnd, ppResult[0]);
            result = Parser.ParseResult.PResult_Success;
        }
        return result;
    }

    /**
     * Makes sure the accumulator can hold bufferSize more bytes plus one spare, then returns a
     * view at UsedSize. Growth is at least biteSize: with StrSize 0, UsedSize 0, bufferSize 30 and
     * biteSize 512, 31 bytes are needed but 512 are allocated. Realloc makes a new array, so a
     * view returned earlier no longer writes into PStr; only the newest view should be written.
     */
    static Parser.ParseResult MakeBuffer(StringAccumulator pAccumulator, int biteSize, int bufferSize, DataString[] ppBuffer)
    {
        Parser.ParseResult result;
        // A zero-size request hands back null and leaves the buffer unchanged.
        if (0 == bufferSize)
        {
            ppBuffer[0] = null;
            result = Parser.ParseResult.PResult_Success;
        }
        else
        {
            int newSize = pAccumulator.UsedSize + bufferSize + 1;
            if (pAccumulator.StrSize < newSize)
            {
                int bestSize = pAccumulator.StrSize + biteSize;
                if (bestSize > newSize)
                {
                    newSize = bestSize;
                }
                DataString pNewStr = DataString.Realloc(pAccumulator.PStr, newSize);
                pAccumulator.PStr = pNewStr;
                pAccumulator.StrSize = newSize;
            }
            ppBuffer[0] = pAccumulator.PStr.add(pAccumulator.UsedSize);
            result = Parser.ParseResult.PResult_Success;
        }
        return result;
    }

    /**
     * Commits the bytes actually written, which may be fewer than were reserved.
     */
    static void UseBuffer(StringAccumulator pAccumulator, int bufferSize)
    {
        if (0 != bufferSize)
        {
            pAccumulator.UsedSize += bufferSize;
        }
    }

    /**
     * Copies pSrc from its cursor to its array end in chunks of up to biteSize bytes. Each chunk
     * is reserved with growth step 0, so the buffer grows only to what is needed. pSrc's cursor is
     * left at its end.
     */
    public static Parser.ParseResult AppendFull(StringAccumulator pAccumulator, int biteSize, DataString pSrc) {
        Parser.ParseResult parseResult;
        while (pSrc.IsNotNull())
        {
            DataString pBiteEnd = pSrc.add(biteSize);
            DataString[] pBufBeg = new DataString[1];
            parseResult = MakeBuffer(pAccumulator, 0, biteSize, pBufBeg);
            if (Parser.ParseResult.PResult_Success != parseResult)
            {
                return parseResult;
            }
            DataString pBufEnd = pBufBeg[0].add(0);
            while (pSrc.IsNotNull() && pSrc.Pointer < pBiteEnd.Pointer)
            {
                pBufEnd.SetCurrent(pSrc.GetCurrent());
                pBufEnd.Pointer++;
                pSrc.Pointer++;
            }
            UseBuffer(pAccumulator, pBufEnd.Pointer - pBufBeg[0].Pointer);
        }

        parseResult = Parser.ParseResult.PResult_Success;
        return parseResult;
    }

    static Parser.ParseResult VCardBegin(StringAccumulator pAccumulator)
    {
        return AppendFull(pAccumulator, VObjBite, new DataString("BEGIN:VCARD\r\nVERSION:2.1\r\n"));
    }

    static Parser.ParseResult VCardEnd(StringAccumulator pAccumulator)
    {
        String vCardEnd = "END:VCARD\r\n";
        int vCardEndLength = vCardEnd.length();
        Parser.ParseResult parseResult = AppendFull(pAccumulator, vCardEndLength, new DataString(vCardEnd));
        return parseResult;
    }

    static Parser.ParseResult VCalEventBegin(StringAccumulator pAccumulator)
    {
        return AppendFull(pAccumulator, VObjBite, new DataString("BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VEVENT\r\n"));
    }

    static Parser.ParseResult VCalEventEnd(StringAccumulator pAccumulator)
    {
        String vCalEvEnd = "END:VEVENT\r\nEND:VCALENDAR\r\n";
        int vCalEvLength = vCalEvEnd.length();
        Parser.ParseResult parseResult = Parser.ParseResult.PResult_Success;
        if (Parser.ParseResult.PResult_Success != AppendFull(pAccumulator, vCalEvLength, new DataString(vCalEvEnd)))
        {
            parseResult = Parser.ParseResult.PResult_Unrecognized;
        }
        return parseResult;
    }

    static Parser.ParseResult AppendVObjField(StringAccumulator pAccumulator, DataString pFieldBeg, DataString pFieldEnd)
    {
        DataString[] pBuf = new DataString[1];
        // The two extra bytes leave room for the CRLF written after the field.
        Parser.ParseResult parseResult = MakeBuffer(pAccumulator, VObjBite, (pFieldEnd.sub(pFieldBeg)) + 2, pBuf);
        if (Parser.ParseResult.PResult_Success == parseResult)
        {
            DataString pBufEnd = CopyPart(pFieldBeg, pFieldEnd, pBuf[0]);
            pBufEnd.SetCurrent((byte)'\r');
            pBufEnd = pBufEnd.add(1);
            pBufEnd.SetCurrent((byte)'\n');
            pBufEnd = pBufEnd.add(1);
            UseBuffer(pAccumulator, pBufEnd.sub(pBuf[0]));
            parseResult = Parser.ParseResult.PResult_Success;
        }
        return parseResult;
    }

    static Parser.ParseResult AppendVObjEscapedField(StringAccumulator pAccumulator, DataString pFieldBeg, DataString pFieldEnd)
    {
        DataString[] pUnescapedBuf = new DataString[1];
        // Reserves room for the escaped length, which is never less than the unescaped result,
        // plus two bytes for the CRLF.
        Parser.ParseResult parseResult = MakeBuffer(pAccumulator,
                VObjBite,
                RoughtUnescapedLength(pFieldBeg, pFieldEnd) + 2,
                pUnescapedBuf);
        if (Parser.ParseResult.PResult_Success == parseResult)
        {
            DataString pUnescapedEnd = Unescape(pFieldBeg, pFieldEnd, pUnescapedBuf[0]);
            pUnescapedEnd.SetCurrent((byte)'\r');
            pUnescapedEnd = pUnescapedEnd.add(1);
            pUnescapedEnd.SetCurrent((byte)'\n');
            pUnescapedEnd = pUnescapedEnd.add(1);
            UseBuffer(pAccumulator, pUnescapedEnd.sub(pUnescapedBuf[0]));
            parseResult = Parser.ParseResult.PResult_Success;
        }
        return parseResult;
    }

    /**
     * Null fields are not counted, matching AppendField, which also skips them, so the indexes
     * line up.
     */
    static void BookField(DataString pField, FieldsAccountant pFieldsAccountant)
    {
        if (null != pField)
        {
            pFieldsAccountant.FieldsCount++;
        }
    }

    /**
     * Must run after all booking and before any AppendField, which writes into the slots created
     * here. With no booked fields, pContentFields is left as it was.
     */
    static Parser.ParseResult CreateFields(Parser.Tag pTag, FieldsAccountant pFieldsAccountant) {
        if (0 != pFieldsAccountant.FieldsCount)
        {
            pTag.pContentFields = new Parser.ContentField[pFieldsAccountant.FieldsCount];
            for (int i=0; i < pFieldsAccountant.FieldsCount; i++)
            {
                pTag.pContentFields[i] = new Parser.ContentField();
            }
            return Parser.ParseResult.PResult_Success;
        }
        return Parser.ParseResult.PResult_Success;
    }

    static void AppendField(Parser.Tag pTag, Tag.Field.FieldType fieldType, DataString ppFieldStr, FieldsAccountant pFieldsAccountant)
    {
        if (null != ppFieldStr)
        {
            pTag.pContentFields[pFieldsAccountant.FieldIndex].fieldType = fieldType;
            // Stores the whole backing array, not just the part from the cursor on, with trailing
            // zero bytes removed.
            pTag.pContentFields[pFieldsAccountant.FieldIndex].pFieldStr = RemoveZero(ppFieldStr.Data);
            pFieldsAccountant.FieldIndex++;
            pTag.fieldsCount++;

            // These types keep their text as is; all other types have trailing spaces trimmed
            // below.
            if (
                   (fieldType == Tag.Field.FieldType.FieldType_Text)
                || (fieldType == Tag.Field.FieldType.FieldType_Password)
                || (fieldType == Tag.Field.FieldType.FieldType_MsgBody)
                || (fieldType == Tag.Field.FieldType.FieldType_PhoneNumber))
            {
                return;
            }

            int i = pTag.pContentFields[pFieldsAccountant.FieldIndex - 1].pFieldStr.length;
            // Trimming stops at one byte, so a value made only of spaces keeps one space; for
            // example, "AB  " of length 4 ends with i = 2.
            while ((i > 1) && (' ' == pTag.pContentFields[pFieldsAccountant.FieldIndex - 1].pFieldStr[i-1]))
            {
                i--;
            }
            if (i < pTag.pContentFields[pFieldsAccountant.FieldIndex - 1].pFieldStr.length)
            {
                {
                    // The trailing spaces are zeroed so that RemoveZero drops them together with
                    // any zeros.
                    for (int j=i; j<pTag.pContentFields[pFieldsAccountant.FieldIndex - 1].pFieldStr.length; j++)
                        pTag.pContentFields[pFieldsAccountant.FieldIndex - 1].pFieldStr[j] = 0;
                    pTag.pContentFields[pFieldsAccountant.FieldIndex - 1].pFieldStr = RemoveZero(pTag.pContentFields[pFieldsAccountant.FieldIndex - 1].pFieldStr);
                }
            }

        }
    }

    /**
     * Returns a new array without trailing zero bytes. Null and empty arrays come back as given,
     * and an all-zero array gives an empty one.
     */
    public static byte[] RemoveZero(byte[] input) {
        byte[] output;
        if (input == null)
        {
            output = null;
        }
        else if (input.length < 1)
        {
            output = input;
        }
        else
        {
            int length = input.length;
            while ((length > 0) && (0 == input[length-1]))
            {
                length--;
            }
            byte[] tempArray = new byte[length];
            {
                for (int i=0; i < length; i++)
                {
                    tempArray[i] = input[i];
                }
            }
            output = tempArray;
        }
        return output;
    }

    static void AppendTitle(Parser.Tag pTag, DataString ppTitleStr)
    {
        if (null != ppTitleStr)
        {
            pTag.pTitle = RemoveZero(ppTitleStr.Data);
        }
    }

    /**
     * Default growth step in bytes for vObject text, used by VCardBegin, VCalEventBegin and the
     * field appenders.
     */
    public static int VObjBite = 512;
}
