/*
 * Parses URI-style payloads by scheme. ParseUri finds the first ':' and hands the bytes after it
 * to the TEL/CALLTO, SMS/SMSTO, MEBKM or MECARD parser. Each parser follows the same order with a
 * FieldsAccountant. It extracts values into one-element arrays used as out parameters, calls
 * BookField for each value that exists, calls CreateFields once, then sets contentType and calls
 * AppendField in booked order. A parser does its work only when its flag is fully set in
 * parseMask, and a failed copy or allocation is returned at once.
 */
package com.garvofen.parser;

import com.ralvenia.sdk.decoder.Tag;

class UriParser {

	/**
	 * Takes everything after the scheme colon, unchanged, as the number: "TEL:+331234" gives
	 * "+331234". Unless every bit of ParseFlag_Call is set in the mask, nothing is written and the
	 * initial Success is returned.
	 */
	private static Parser.ParseResult ParseTelUri(DataString pBegin, DataString pEnd, Parser.Tag pTag, Parser.ParseFlag parseMask) {

		// Set up the fields accountant.
		ParseImpl.FieldsAccountant fieldsAccountant = new ParseImpl.FieldsAccountant();

		DataString[] pNumber = new DataString[1];

		Parser.ParseResult parseResult = Parser.ParseResult.PResult_Success;

		if ((parseMask.toInt() & Parser.ParseFlag.ParseFlag_Call.toInt()) == Parser.ParseFlag.ParseFlag_Call.toInt()) {

			// An empty number is allowed and yields no phone number field.
			if (pBegin.Pointer < pEnd.Pointer) {

				parseResult = ParseImpl.CreateCopy(pBegin, pEnd, pNumber);

				if (parseResult != Parser.ParseResult.PResult_Success)
					return parseResult;

				ParseImpl.BookField(pNumber[0], fieldsAccountant);
			}

			// CreateFields must follow all BookField calls. With an empty number, pNumber[0] is
			// still null and is passed to AppendField as such.
			parseResult = ParseImpl.CreateFields(pTag, fieldsAccountant);

			if (parseResult == Parser.ParseResult.PResult_Success) {
				pTag.contentType = Parser.ContentType.ContentType_Call;
				ParseImpl.AppendField(pTag, Tag.Field.FieldType.FieldType_PhoneNumber, pNumber[0], fieldsAccountant);
			}
		}
		return parseResult;
	}

	/**
	 * Splits the data after the scheme into a recipient and an optional body. The recipient ends
	 * at whichever of ':' or '?' comes first, so "555:Hi" and "555?BODY=Hi" both give recipient
	 * "555" and body "Hi". A '?' with no following '=', or with a key that does not start with
	 * BODY, makes the parse Unrecognized. Either value may stay null when it is empty.
	 */
	private static Parser.ParseResult ParseSmsUri(DataString pBegin, DataString pEnd, Parser.Tag pTag, Parser.ParseFlag parseMask) {

		// Set up the fields accountant.
		ParseImpl.FieldsAccountant fieldsAccountant = new ParseImpl.FieldsAccountant();

		// Scan for significant characters.
		DataString pColon = ParseImpl.FindChar(pBegin, pEnd, ':');

		DataString pQuery = ParseImpl.FindChar(pBegin, pEnd, '?');

		DataString pCurr;

		if (pColon.Pointer < pQuery.Pointer)
			pCurr = pColon;
		else
			pCurr = pQuery;

		DataString[] pTo = new DataString[1];
		DataString[] pBody = new DataString[1];
		Parser.ParseResult parseResult = Parser.ParseResult.PResult_Success;

		if ((parseMask.toInt() & Parser.ParseFlag.ParseFlag_Sms.toInt()) == Parser.ParseFlag.ParseFlag_Sms.toInt()) {

			if (pBegin.Pointer < pCurr.Pointer) {

				parseResult = ParseImpl.CreateCopy(pBegin, pCurr, pTo);

				if (parseResult != Parser.ParseResult.PResult_Success)
					return parseResult;

				ParseImpl.BookField(pTo[0], fieldsAccountant);
			}

			// pCurr is compared by reference with pEnd, and only a different object leads to the
			// separator and body handling.
			if (pCurr != pEnd) {

				// pCurr is the same object as pQuery here, so the increment below moves both to
				// the byte after '?'.
				if (pCurr == pQuery) {
					pCurr.Pointer++; // Advance past '?'.
					DataString pEquals = ParseImpl.FindChar(pCurr, pEnd, '=');

					if (pEnd == pEquals) {
						parseResult = Parser.ParseResult.PResult_Unrecognized;
						return parseResult;
					}
					if (!ParseImpl.IsPrefixed(pCurr, pEquals, new DataString("BODY"))) {
						parseResult = Parser.ParseResult.PResult_Unrecognized;
						return parseResult;
					}
					pCurr = pEquals;
				}
				// On the colon path this skips ':'. On the query path pCurr was set to the '='
				// position, so the body starts after it.
				++pCurr.Pointer; // Advance past ':' or '='.
				if (pCurr.Pointer < pEnd.Pointer) {
					parseResult = ParseImpl.CreateCopy(pCurr, pEnd, pBody);

					if (parseResult != Parser.ParseResult.PResult_Success)
						return parseResult;
					else
						ParseImpl.BookField(pBody[0], fieldsAccountant);
				}
			}


			parseResult = ParseImpl.CreateFields(pTag, fieldsAccountant);

			if (parseResult == Parser.ParseResult.PResult_Success) {
				pTag.contentType = Parser.ContentType.ContentType_Sms;

				// These fields get appended in the same order as the corresponding entities
				// are encountered.

				ParseImpl.AppendField(pTag, Tag.Field.FieldType.FieldType_MsgTo, pTo[0], fieldsAccountant);

				ParseImpl.AppendField(pTag, Tag.Field.FieldType.FieldType_MsgBody, pBody[0], fieldsAccountant);
			}
		}
		return parseResult;
	}

	/**
	 * Reads NAME:value fields separated by ';'. It keeps the first TITLE and the first URL, both
	 * unescaped, and skips other names and empty contents: "TITLE:Home;URL:x;;" gives title "Home"
	 * and URI "x". A clear Web flag yields Unrecognized. Only the URI is booked, while the title
	 * goes through AppendTitle.
	 */
	static Parser.ParseResult ParseMebkm(DataString pBegin, DataString pEnd, Parser.Tag pTag, Parser.ParseFlag parseMask) {
		// Set up the fields accountant.
		ParseImpl.FieldsAccountant fieldsAccountant = new ParseImpl.FieldsAccountant();

		DataString[] pTitle = new DataString[1];
		DataString[] pUri = new DataString[1];

		Parser.ParseResult parseResult;

		if ((parseMask.toInt() & Parser.ParseFlag.ParseFlag_Web.toInt()) == Parser.ParseFlag.ParseFlag_Web.toInt()) {

			DataString pFieldContentEnd;
			while (pBegin.Pointer < pEnd.Pointer) {

				// Scan on to the end of field name.

				DataString pFieldNameEnd = ParseImpl.FindSeparator(pBegin, pEnd, ':');
				// pFieldNameEnd now points at the first byte of the contents, so the prefix tests
				// below cover the name together with its colon.
				pFieldNameEnd.increment(); // Advance past ':'

				pFieldContentEnd = ParseImpl.FindSeparator(pFieldNameEnd, pEnd, ';');

				// Check for empty field content.

				if (pFieldContentEnd != pFieldNameEnd) {

					if (ParseImpl.IsPrefixed(pBegin, pFieldNameEnd, new DataString("TITLE:"))) {

						if (pTitle[0] == null) {
							parseResult = ParseImpl.CreateUnescaped(pFieldNameEnd, pFieldContentEnd, pTitle);

							if (parseResult != Parser.ParseResult.PResult_Success)
								return parseResult;
							}
					} else if (ParseImpl.IsPrefixed(pBegin, pFieldNameEnd, new DataString("URL:"))) {

						if (pUri[0] == null) {
							parseResult = ParseImpl.CreateUnescaped(pFieldNameEnd, pFieldContentEnd, pUri);

							if (parseResult != Parser.ParseResult.PResult_Success) {
								return parseResult;
							} else
								ParseImpl.BookField(pUri[0], fieldsAccountant);
						}
					}
				}
				// Resuming one byte past the end of the contents skips the ';'. After the last
				// field this may pass pEnd, which ends the loop.
				pBegin = pFieldContentEnd.add(1); // Advance past ';' (note the semicolon is optional at the end).
			}

			parseResult = ParseImpl.CreateFields(pTag, fieldsAccountant);

			if (parseResult == Parser.ParseResult.PResult_Success) {
				pTag.contentType = Parser.ContentType.ContentType_Web;

				// These fields get appended in the same order as the corresponding entities
				// are encountered.

				ParseImpl.AppendField(pTag, Tag.Field.FieldType.FieldType_Uri, pUri[0], fieldsAccountant);

				ParseImpl.AppendTitle(pTag, pTitle[0]);
			}
		} else {
			parseResult = Parser.ParseResult.PResult_Unrecognized;
		}
		return parseResult;
	}

	/**
	 * Copies the bytes from pValBeg to pValEnd into the accumulator, turning each ',' into ';',
	 * then adds CR LF. The reservation is the input length plus two, so "N:Doe,John" (10 bytes)
	 * becomes the 12 bytes "N:Doe;John\r\n". The committed size is the distance from the untouched
	 * pBuf[0] to the advancing pBufEnd.
	 */
	static Parser.ParseResult AppendCommaSeparated(ParseImpl.StringAccumulator pAccumulator, DataString pValBeg, DataString pValEnd) {
		DataString[] pBuf = new DataString[1];

		Parser.ParseResult parseResult =
		ParseImpl.MakeBuffer(pAccumulator, ParseImpl.VObjBite, pValEnd.Pointer - pValBeg.Pointer + 2//strlen("\r\n")
				, pBuf);
		if (parseResult == Parser.ParseResult.PResult_Success) {
			DataString pBufEnd = pBuf[0];
			while (pValBeg.Pointer < pValEnd.Pointer) {
				pBufEnd.SetCurrent(pValBeg.GetCurrent() == ',' ? (byte) ';' : pValBeg.GetCurrent()); // Commas become semicolons.
				pBufEnd = pBufEnd.add(1);
				pValBeg = pValBeg.add(1);
			}
			pBufEnd.SetCurrent((byte) '\r');
			pBufEnd = pBufEnd.add(1);
			pBufEnd.SetCurrent((byte) '\n');
			pBufEnd = pBufEnd.add(1);
			ParseImpl.UseBuffer(pAccumulator, pBufEnd.Pointer - pBuf[0].Pointer);
		}
		else return parseResult;
		return Parser.ParseResult.PResult_Success;
	}

	/**
	 * Translates MECARD fields into vCard lines inside one accumulator framed by VCardBegin and
	 * VCardEnd, then stores the finished text as a single VCard field. N and ADR keep their names
	 * with commas turned into semicolons. SOUND becomes FN, TEL becomes TEL;CELL, TEL-AV becomes
	 * TEL;VIDEO, and URL uses the escaped append. EMAIL, NOTE, BDAY and NICKNAME are copied as
	 * they are, while other names and empty fields are dropped.
	 */
	private static Parser.ParseResult ParseMecard(DataString pBegin, DataString pEnd, Parser.Tag pTag, Parser.ParseFlag parseMask) {

		// Set up the fields accountant.
		ParseImpl.FieldsAccountant fieldsAccountant = new ParseImpl.FieldsAccountant();

		// Set up the contents accumulator
		ParseImpl.StringAccumulator contentAccum = new ParseImpl.StringAccumulator();

		Parser.ParseResult parseResult;

		if ((parseMask.toInt() & Parser.ParseFlag.ParseFlag_Contact.toInt()) != Parser.ParseFlag.ParseFlag_Contact.toInt())
		{
			parseResult = Parser.ParseResult.PResult_Unrecognized;
			return parseResult;
		}

		parseResult = ParseImpl.VCardBegin(contentAccum);

		if (parseResult == Parser.ParseResult.PResult_Success) {
			DataString pFieldContentEnd;
			while (pBegin.Pointer < pEnd.Pointer) {

				// Scan on to the end of field name.
				DataString pFieldNameEnd = ParseImpl.FindSeparator(pBegin, pEnd, ':');

				pFieldNameEnd.increment();//Advance past ':'.

				// Scan on to the end of field contents.
				pFieldContentEnd = ParseImpl.FindSeparator(pFieldNameEnd, pEnd, ';');

				// Check for empty field contents.
				if (pFieldContentEnd != pFieldNameEnd) {

					if (ParseImpl.IsPrefixed(pBegin, pFieldNameEnd, new DataString("N:"))) {
						parseResult = AppendCommaSeparated(contentAccum, pBegin, pFieldContentEnd);
						if (parseResult != Parser.ParseResult.PResult_Success) {
							return parseResult;
						}
					}
					 else if (ParseImpl.IsPrefixed(pBegin, pFieldNameEnd, new DataString("SOUND:"))) {
						// Only the contents of SOUND follow the new name, so "SOUND:Doe,John"
						// becomes "FN:Doe;John" followed by CR LF.
						parseResult = ParseImpl.AppendFull(contentAccum, ParseImpl.VObjBite, new DataString("FN:"));
						if (parseResult != Parser.ParseResult.PResult_Success) {
							return parseResult;
						}
						parseResult = AppendCommaSeparated(contentAccum, pFieldNameEnd, pFieldContentEnd);
						if (parseResult != Parser.ParseResult.PResult_Success) {
							return parseResult;
						}
					}
					 else if (ParseImpl.IsPrefixed(pBegin, pFieldNameEnd, new DataString("TEL:"))) {
						// The vCard name replaces the MECARD one, so the value is taken from
						// pFieldNameEnd rather than pBegin.
						parseResult = ParseImpl.AppendFull(contentAccum, ParseImpl.VObjBite, new DataString("TEL;CELL:"));
						if (parseResult != Parser.ParseResult.PResult_Success) {
							return parseResult;
						}

						parseResult = ParseImpl.AppendVObjField(contentAccum, pFieldNameEnd, pFieldContentEnd);
						if (parseResult != Parser.ParseResult.PResult_Success) {
							return parseResult;
						}
					}
					 else if (ParseImpl.IsPrefixed(pBegin, pFieldNameEnd, new DataString("TEL-AV:"))) {
						parseResult = ParseImpl.AppendFull(contentAccum, ParseImpl.VObjBite, new DataString("TEL;VIDEO:"));
						if (parseResult != Parser.ParseResult.PResult_Success) {
							return parseResult;
						}

						parseResult = ParseImpl.AppendVObjField(contentAccum, pFieldNameEnd, pFieldContentEnd);
						if (parseResult != Parser.ParseResult.PResult_Success) {
							return parseResult;
						}
					}
					 else if (ParseImpl.IsPrefixed(pBegin, pFieldNameEnd, new DataString("EMAIL:"))) {
						parseResult = ParseImpl.AppendVObjField(contentAccum, pBegin, pFieldContentEnd);
						if (parseResult != Parser.ParseResult.PResult_Success) {
							return parseResult;
						}
					}
					 else if (ParseImpl.IsPrefixed(pBegin, pFieldNameEnd, new DataString("NOTE:"))) {
						parseResult = ParseImpl.AppendVObjField(contentAccum, pBegin, pFieldContentEnd);
						if (parseResult != Parser.ParseResult.PResult_Success) {
							return parseResult;
						}
					}
					 else if (ParseImpl.IsPrefixed(pBegin, pFieldNameEnd, new DataString("BDAY:"))) {
						parseResult = ParseImpl.AppendVObjField(contentAccum, pBegin, pFieldContentEnd);
						if (parseResult != Parser.ParseResult.PResult_Success) {
							return parseResult;
						}
					}
					 else if (ParseImpl.IsPrefixed(pBegin, pFieldNameEnd, new DataString("ADR:"))) {
						parseResult = AppendCommaSeparated(contentAccum, pBegin, pFieldContentEnd);
						if (parseResult != Parser.ParseResult.PResult_Success) {
							return parseResult;
						}
					}
					 else if (ParseImpl.IsPrefixed(pBegin, pFieldNameEnd, new DataString("URL:"))) {
						parseResult = ParseImpl.AppendVObjEscapedField(contentAccum, pBegin, pFieldContentEnd);
						if (parseResult != Parser.ParseResult.PResult_Success) {
							return parseResult;
						}
					}
					 else if (ParseImpl.IsPrefixed(pBegin, pFieldNameEnd, new DataString("NICKNAME:"))) {
						parseResult = ParseImpl.AppendVObjField(contentAccum, pBegin, pFieldContentEnd);
						if (parseResult != Parser.ParseResult.PResult_Success) {
							return parseResult;
						}
					}
				}

				pBegin = pFieldContentEnd.add(1);//Advance past ';' (note the semicolon is optional at the end).
			}
			// Wrap up.
			parseResult = ParseImpl.VCardEnd(contentAccum);

			if (parseResult != Parser.ParseResult.PResult_Success)
				return parseResult;

			ParseImpl.BookField(contentAccum.PStr, fieldsAccountant);

			parseResult = ParseImpl.CreateFields(pTag, fieldsAccountant);

			if (parseResult != Parser.ParseResult.PResult_Success)
				return parseResult;

			pTag.contentType = Parser.ContentType.ContentType_Contact;

			ParseImpl.AppendField(pTag, Tag.Field.FieldType.FieldType_VCard, contentAccum.PStr, fieldsAccountant);
		}
		return parseResult;
	}

	/**
	 * The scheme is matched including its colon, so "SMS:" cannot match "SMSTO:" data. The chosen
	 * parser gets the range from just after the colon to pData plus dataLength, and data with an
	 * unlisted scheme is Unrecognized.
	 */
	public static Parser.ParseResult ParseUri(Parser.BarcodeTypeInternal barcodeType, DataString pData,
			int dataLength, Parser.Tag pTag, Parser.ParseFlag parseMask) {

		DataString pEnd = pData.add(dataLength);

		DataString pAfterColon = ParseImpl.FindChar(pData, pEnd, ':').add(1);

		// A position past pEnd means the colon search found no ':' within the data.
		if (pAfterColon.Pointer > pEnd.Pointer) {
			return Parser.ParseResult.PResult_Unrecognized;
		} else if (ParseImpl.IsPrefixed(pData, pAfterColon, new DataString("TEL:")) || ParseImpl.IsPrefixed(pData,
				pAfterColon, new DataString("CALLTO:")))
			return ParseTelUri(pAfterColon, pEnd, pTag, parseMask);
		else if (ParseImpl.IsPrefixed(pData, pAfterColon, new DataString("SMS:")) || ParseImpl.IsPrefixed(pData,
				pAfterColon, new DataString("SMSTO:")))
			return ParseSmsUri(pAfterColon, pEnd, pTag, parseMask);
		else if (ParseImpl.IsPrefixed(pData, pAfterColon, new DataString("MEBKM:")))
			return ParseMebkm(pAfterColon, pEnd, pTag, parseMask);
		else if (ParseImpl.IsPrefixed(pData, pAfterColon, new DataString("MECARD:")))
			return ParseMecard(pAfterColon, pEnd, pTag, parseMask);

		return Parser.ParseResult.PResult_Unrecognized;
	}
}
