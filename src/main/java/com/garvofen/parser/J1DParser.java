/*
 * Turns a one-dimensional barcode's raw bytes into a product tag with a single product-ID field.
 * It runs only when the Product flag is set in the mask and the type is 1D; otherwise it reports
 * Unrecognized. The bytes from pData's cursor up to dataLength further on are copied. They then go
 * through ParseImpl's book, create and append steps, which must come in that order.
 */
package com.garvofen.parser;

import com.ralvenia.sdk.decoder.Tag;

class J1DParser {
    public static Parser.ParseResult Parse1D(Parser.BarcodeTypeInternal barcodeType,
                                             DataString pData,
                                             int dataLength,
                                             Parser.Tag pTag,
                                             Parser.ParseFlag parseMask)
    {
        ParseImpl.FieldsAccountant fieldsAccountant = new ParseImpl.FieldsAccountant();
        Parser.ParseResult parseResult;
        // Every bit of the Product flag must be present in the mask, not just some of them.
        if ((parseMask.toInt() & Parser.ParseFlag.ParseFlag_Product.toInt()) != Parser.ParseFlag.ParseFlag_Product.toInt())
        {
            parseResult = Parser.ParseResult.PResult_Unrecognized;
        }
        else
        {
            if (barcodeType != Parser.BarcodeTypeInternal.BarcodeType1D)
            {
                parseResult = Parser.ParseResult.PResult_Unrecognized;
            }
            else
            {
                DataString[] pProductId = new DataString[1];
                // Only this copy's cursor matters: it marks the end of the range, dataLength bytes
                // past pData's cursor.
                DataString tempData = new DataString(pData.Data, pData.Pointer + dataLength);
                parseResult = ParseImpl.CreateCopy(pData, tempData, pProductId);
                if (Parser.ParseResult.PResult_Success == parseResult)
                {
                    ParseImpl.BookField(pProductId[0], fieldsAccountant);
                    ParseImpl.CreateFields(pTag, fieldsAccountant);
                    pTag.contentType = Parser.ContentType.ContentType_Product;
                    ParseImpl.AppendField(pTag, Tag.Field.FieldType.FieldType_ProductId, pProductId[0], fieldsAccountant);
                }
            }
        }
        return parseResult;
    }
}
