/*
 * Parses Wi-Fi network codes of the form WIFI:T:WPA;S:name;P:password;; into a Wifi tag with an
 * SSID field and a password field. Fields are NAME:value pairs separated by ';', with '\' escaping
 * a separator, as in ParseMebkm. S and P are kept, unescaped, and other names (T, H) are skipped.
 * A network without a password (T:nopass) gets an empty password field, so the tag always carries
 * both fields. Without the WIFI: scheme or with the Wifi flag cleared the data is Unrecognized.
 */
package com.garvofen.parser;

import com.ralvenia.sdk.decoder.Tag;

class WifiParser {

	static Parser.ParseResult ParseWifi(Parser.BarcodeTypeInternal barcodeType, DataString pData, int dataLength, Parser.Tag pTag, Parser.ParseFlag parseMask) {

		// Set up the fields accountant.
		ParseImpl.FieldsAccountant fieldsAccountant = new ParseImpl.FieldsAccountant();

		DataString pEnd = pData.add(dataLength);

		DataString[] pSsid = new DataString[1];
		DataString[] pPassword = new DataString[1];

		Parser.ParseResult parseResult;

		if (!ParseImpl.IsPrefixed(pData, pEnd, new DataString("WIFI:"))
				|| (parseMask.toInt() & Parser.ParseFlag.ParseFlag_Wifi.toInt()) != Parser.ParseFlag.ParseFlag_Wifi.toInt())
			return Parser.ParseResult.PResult_Unrecognized;

		DataString pBegin = pData.add(5); // Advance past "WIFI:".
		while (pBegin.Pointer < pEnd.Pointer) {

			// Scan on to the end of field name; the closing ";" has none.
			DataString pFieldNameEnd = ParseImpl.FindSeparator(pBegin, pEnd, ':');
			if (pFieldNameEnd == pEnd)
				break;
			pFieldNameEnd = pFieldNameEnd.add(1); // Advance past ':'

			DataString pFieldContentEnd = ParseImpl.FindSeparator(pFieldNameEnd, pEnd, ';');

			if (ParseImpl.IsPrefixed(pBegin, pFieldNameEnd, new DataString("S:"))) {
				if (pSsid[0] == null) {
					parseResult = ParseImpl.CreateUnescaped(pFieldNameEnd, pFieldContentEnd, pSsid);
					if (parseResult != Parser.ParseResult.PResult_Success)
						return parseResult;
				}
			} else if (ParseImpl.IsPrefixed(pBegin, pFieldNameEnd, new DataString("P:"))) {
				if (pPassword[0] == null) {
					parseResult = ParseImpl.CreateUnescaped(pFieldNameEnd, pFieldContentEnd, pPassword);
					if (parseResult != Parser.ParseResult.PResult_Success)
						return parseResult;
				}
			}
			pBegin = pFieldContentEnd.add(1); // Advance past ';'.
		}

		if (pSsid[0] != null && pPassword[0] == null)
			pPassword[0] = new DataString(0);

		ParseImpl.BookField(pSsid[0], fieldsAccountant);
		ParseImpl.BookField(pPassword[0], fieldsAccountant);

		parseResult = ParseImpl.CreateFields(pTag, fieldsAccountant);

		if (parseResult == Parser.ParseResult.PResult_Success) {
			pTag.contentType = Parser.ContentType.ContentType_Wifi;

			ParseImpl.AppendField(pTag, Tag.Field.FieldType.FieldType_Wifi_SSID, pSsid[0], fieldsAccountant);

			ParseImpl.AppendField(pTag, Tag.Field.FieldType.FieldType_Password, pPassword[0], fieldsAccountant);
		}
		return parseResult;
	}
}
