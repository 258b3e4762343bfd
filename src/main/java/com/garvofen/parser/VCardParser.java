/*
 * Recognises vCard payloads. After optional leading spaces, tabs and line breaks, the data must
 * read BEGIN, optional blanks, ':', optional blanks, then VCARD or SIMPLE. The data is then copied
 * into one accumulator, with the word SIMPLE rewritten as VCARD, and stored as a single VCard
 * field with the Contact content type.
 */
package com.garvofen.parser;

import com.ralvenia.sdk.decoder.Tag;

class VCardParser {

	private static String BEGIN_MARK = "BEGIN";
	private static String END_MARK = "END";
	private static String VCARD_MARK = "VCARD";
	private static String SIMPLE_MARK = "SIMPLE";
	private static String VERSION_MARK = "VERSION:";
	private static String BEGIN_VCARD_MARK = "BEGIN:VCARD";

	// Try to determine if a new field starts here. This depends on vCard specification.
	static boolean IsNewField(DataString pPos, DataString ppPrevEnd) {
		// Looks backwards from pPos and moves pPos itself. The result is true when the byte before
		// pPos is LF, unless the three bytes before it are space, CR, LF. pPos is left one to
		// three bytes back from where it began.
		boolean bNewField = false; // Most possible case.
		pPos.Pointer--;
		if (pPos.GetCurrent() == '\n') {
			pPos.Pointer--;
			if (pPos.GetCurrent() == '\r') {
				// Possible match.
				pPos.Pointer--;
				if (pPos.GetCurrent() == ' ') {
					// A CRLF followed by a space continues the previous field.
					return bNewField;
				}
			}
			pPos.Pointer++;
			bNewField = true;
		}
		return bNewField;
	}

	/**
	 * Applies the same test without the final step forward, so on a true result pPos is left two
	 * or three bytes before its starting point.
	 */
	static boolean IsNewField(DataString pPos) {
		boolean bNewField = false; // Most possible case.
		pPos.Pointer--;
		if (pPos.GetCurrent() == '\n') {
			pPos.Pointer--;
			if (pPos.GetCurrent() == '\r') {
				// Possible match.
				pPos.Pointer--;
				if (pPos.GetCurrent() == ' ') {
					// A CRLF followed by a space continues the previous field.
					return bNewField;
				}
			}
			bNewField = true;
		}
		return bNewField;
	}

	static DataString FindEndOfField(DataString pField, DataString pDataEnd) {
		// Scanning starts one byte after pField, so the first byte of the field is never taken as
		// a boundary.
		DataString pCurr = new DataString(pField.Data, pField.Pointer + 1);
		for (; pCurr.Pointer < pDataEnd.Pointer; ++pCurr.Pointer) {
			DataString pEnd = new DataString(pCurr.Data, pCurr.Pointer);
			if (IsNewField(pEnd, pEnd)) {
				return pEnd;
			}
		}
		return pDataEnd;
	}

	public static Parser.ParseResult ParseVCard(Parser.BarcodeTypeInternal barcodeType, DataString pData,
			int dataLength, Parser.Tag pTag, Parser.ParseFlag parseMask) {

		// Set up some constants.
		final int beginLength = BEGIN_MARK.length();
		final int vCardLength = VCARD_MARK.length();
		final int simpleLength = SIMPLE_MARK.length();

		// Set up the fields accountant.
		ParseImpl.FieldsAccountant fieldsAccountant = new ParseImpl.FieldsAccountant();

		// Set up the contents accumulator
		ParseImpl.StringAccumulator contentAccum = new ParseImpl.StringAccumulator();

		DataString pCurr = new DataString(pData.Data, pData.Pointer);

		DataString pDataEnd = new DataString(pData.Data, pData.Pointer + dataLength);

		Parser.ParseResult parseResult = Parser.ParseResult.PResult_Success;

		DataString[] pBuffer = new DataString[1];

		// Unlike the URI parsers, any overlap with the Contact flag is enough here.
		if ((parseMask.toInt() & Parser.ParseFlag.ParseFlag_Contact.toInt()) != 0) {
			// We must find "BEGIN" and only whitespace may precede it.

			do {
				// Skips space, tab, CR and LF, and data made only of these is Unrecognized.
				if (pCurr.GetCurrent() != ' ' && pCurr.GetCurrent() != '\t' && pCurr.GetCurrent() != '\r' && pCurr.GetCurrent() != '\n')
					break;
				pCurr.increment();
				if (pCurr.Pointer >= pDataEnd.Pointer) {
					parseResult = Parser.ParseResult.PResult_Unrecognized;
					return parseResult;
				}
			}
			while (true);

			if (!ParseImpl.IsPrefixed(pCurr, pDataEnd, new DataString(BEGIN_MARK))) {
				return Parser.ParseResult.PResult_Unrecognized;
			}

			pCurr = pCurr.add(beginLength);

			do {
				if (pCurr.GetCurrent() != ' ' && pCurr.GetCurrent() != '\t')
					break;
				pCurr.increment();
				if (pCurr.Pointer >= pDataEnd.Pointer) {
					parseResult = Parser.ParseResult.PResult_Unrecognized;
					return parseResult;
				}
			}
			while (true);

			// Requires ':' after BEGIN and at least one byte after it. The increment in the
			// condition runs only when the colon is present and leaves pCurr on the byte after it.
			if (pCurr.GetCurrent() != ':' || ++(pCurr.Pointer) >= pDataEnd.Pointer) //pre-increment pCurr pointer
			{
				return Parser.ParseResult.PResult_Unrecognized;
			}

			do {
				if (pCurr.GetCurrent() != ' ' && pCurr.GetCurrent() != '\t')
					break;
				pCurr.increment();
				if (pCurr.Pointer >= pDataEnd.Pointer) {
					parseResult = Parser.ParseResult.PResult_Unrecognized;
					return parseResult;
				}
			}
			while (true);

			if (ParseImpl.IsPrefixed(pCurr, pDataEnd, new DataString(VCARD_MARK))) {

				int len = dataLength;

				ParseImpl.MakeBuffer(contentAccum, 0, len, pBuffer);

				ParseImpl.CopyPart(pData, pDataEnd, pBuffer[0]);

				ParseImpl.UseBuffer(contentAccum, dataLength);

			} else if (ParseImpl.IsPrefixed(pCurr, pDataEnd, new DataString(SIMPLE_MARK))) {

				// SIMPLE is six bytes and VCARD five, so the copy is one byte shorter. A 30-byte
				// input gives a 29-byte buffer holding the bytes before the word, then VCARD, then
				// everything after SIMPLE, with each CopyPart returning the next write position.
				int len = dataLength - simpleLength + vCardLength;

				ParseImpl.MakeBuffer(contentAccum, 0, len, pBuffer);

				pBuffer[0] = ParseImpl.CopyPart(pData, pCurr, pBuffer[0]);

				pBuffer[0] = ParseImpl.CopyFull(new DataString(VCARD_MARK), pBuffer[0]);

				DataString aTemp = new DataString(pCurr.Data, pCurr.Pointer + simpleLength);

				pBuffer[0] = ParseImpl.CopyPart(aTemp, pDataEnd, pBuffer[0]);

				ParseImpl.UseBuffer(contentAccum, len);
			} else {
				parseResult = Parser.ParseResult.PResult_Unrecognized;
				return parseResult;
			}

			ParseImpl.BookField(contentAccum.PStr, fieldsAccountant);

			ParseImpl.CreateFields(pTag, fieldsAccountant);

			pTag.contentType = Parser.ContentType.ContentType_Contact;

			ParseImpl.AppendField(pTag, Tag.Field.FieldType.FieldType_VCard, contentAccum.PStr, fieldsAccountant);
		} else {
			parseResult = Parser.ParseResult.PResult_Unrecognized;
		}
		return parseResult;
	}
}
