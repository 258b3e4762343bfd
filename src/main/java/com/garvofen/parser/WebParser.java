package com.garvofen.parser;

import com.ralvenia.sdk.decoder.Tag;

class WebParser {

	/**
	 * Entries are indexed by WebPrefix ordinals, so this array and the enum must keep the same
	 * order and count.
	 */
	private static String[] pWebPrefixes = new String[] { "http://",
		"https://", "rtsp://", "www.", "market://" };

	public enum WebPrefix {
		WebPrefix_Http,
		WebPrefix_Https,
		WebPrefix_Rtsp,
		WebPrefix_Www,
		WebPrefix_Market,
		WebPrefixesCount;

		public int toInt() {
			return ordinal();
		}
	}

	public static Parser.ParseResult ParseWeb(Parser.BarcodeTypeInternal barcodeType, DataString pData, int dataLength, Parser.Tag pTag, Parser.ParseFlag parseMask) {
		int i;

		Parser.ParseResult parseResult = Parser.ParseResult.PResult_Success;

		// Set up the fields accountant.
		ParseImpl.FieldsAccountant fieldsAccountant = new ParseImpl.FieldsAccountant();

		DataString[] pUri = new DataString[1];

		DataString pDataEnd = new DataString(pData.Data, pData.Pointer + dataLength);

		// Determine a web prefix.
		for (i = 0; i < WebPrefix.WebPrefixesCount.toInt(); ++i) {
			if (ParseImpl.IsPrefixed(pData, pDataEnd, new DataString(pWebPrefixes[i]))) {
				break;
			}
		}

		if (i == WebPrefix.WebPrefixesCount.toInt())
			parseResult = Parser.ParseResult.PResult_Unrecognized;
		else {
			int iResult = parseMask.toInt();
			int iFlag = i == WebPrefix.WebPrefix_Market.toInt() ?
				Parser.ParseFlag.ParseFlag_AndroidMarket.toInt() : Parser.ParseFlag.ParseFlag_Web.toInt();
			if ((iResult & iFlag) == 0)
				parseResult = Parser.ParseResult.PResult_Unrecognized;
			else {
				// Copy the whole data.
				parseResult = ParseImpl.CreateCopy(pData, pDataEnd, pUri);

				if (parseResult == Parser.ParseResult.PResult_Success) {
					ParseImpl.BookField(pUri[0], fieldsAccountant);

					ParseImpl.CreateFields(pTag, fieldsAccountant);

					pTag.contentType = i == WebPrefix.WebPrefix_Market.toInt()? Parser.ContentType.ContentType_AndroidMarket : Parser.ContentType.ContentType_Web;

					ParseImpl.AppendField(pTag, Tag.Field.FieldType.FieldType_Uri, pUri[0], fieldsAccountant);
				}
			}
		}
		return parseResult;
	}
}
