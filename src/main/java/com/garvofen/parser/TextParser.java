/*
 * Fallback parser that copies the whole normalized input into a single FieldType_Text field and
 * marks the tag as ContentType_Text, unless the mask excludes text.
 */
package com.garvofen.parser;

import com.ralvenia.sdk.decoder.Tag;

/** 
 * Parser for the Text type of barcodes
 *
 */
class TextParser 
{
    public static Parser.ParseResult ParseText(Parser.BarcodeTypeInternal barcodeType, DataString pData, int dataLength, Parser.Tag pDstTag, Parser.ParseFlag parseMask)
    {
        Parser.ParseResult ret = Parser.ParseResult.PResult_Success;
    	ParseImpl.FieldsAccountant contentFieldsCount = new ParseImpl.FieldsAccountant();
        DataString[] pText = new DataString[]{null};
        if ((parseMask.toInt() & Parser.ParseFlag.ParseFlag_Text.toInt()) != Parser.ParseFlag.ParseFlag_Text.toInt())
        {
        	// With the text bit cleared, Parse ends with PResult_Unrecognized for input that no
        	// other parser accepted.
        	ret = Parser.ParseResult.PResult_Unrecognized;
        }
        else
        {
            ParseImpl.CreateCopy(pData, pData.add(dataLength), pText);

            ParseImpl.BookField(pText[0], contentFieldsCount);
            // Booking before CreateFields sizes the array for exactly one field.
            ParseImpl.CreateFields(pDstTag, contentFieldsCount);
            pDstTag.contentType = Parser.ContentType.ContentType_Text;
            ParseImpl.AppendField(pDstTag, Tag.Field.FieldType.FieldType_Text, pText[0], contentFieldsCount);
        }

        return ret;		
	}
}
