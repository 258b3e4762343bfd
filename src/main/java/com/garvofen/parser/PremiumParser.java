/*
 * Recognizes numeric premium codes of 6, 15 or 16 digits and turns them into a tag with an
 * indirect content type and one FieldType_IndirectId field. A six-digit code is treated as
 * indirect web and placed after a fixed ten-character prefix. Longer codes take their type from
 * the first two digits through PremiumType, and a 15-digit code gets a type byte inserted after
 * those digits. The id is booked with a FieldsAccountant, the tag's field array is created, and
 * then the field is appended, in that order.
 */
package com.garvofen.parser;

import com.ralvenia.sdk.decoder.Tag;

/** 
 * Parser for the Premium type of barcodes
 *
 */
class PremiumParser 
{
	enum PremiumType
	{
		/**
		 * Each number is the two-digit prefix that a 15- or 16-digit code starts with.
		 */
		PremiumTypeWeb(54),
		PremiumTypeContact(52),
		PremiumTypeCalendar(57),
		PremiumTypeNote(58);
		
        private int _index;
        PremiumType(int index)
        {
        	_index = index;
        }
        
		int toInt() {
			return _index;
		}
		
        /**
         * Maps a two-digit prefix back to its constant and throws RuntimeException for any other
         * value; ParsePremium catches this and treats the code as not premium.
         */
        public static PremiumType fromInt(int value)
        {
        	PremiumType type = null;
        	switch (value)
        	{
        	case 54:
        		type = PremiumTypeWeb;
        		break;
        	case 52:
        		type = PremiumTypeContact;
        		break;
        	case 57:
        		type = PremiumTypeCalendar;
        		break;        		
        	case 58:
        		type = PremiumTypeNote;
        		break;        		
        		
			default:
	            throw new RuntimeException("Unknown PremiumType:" + value);
        	}
            return type;
        }		
	}
	
    public static Parser.ParseResult ParsePremium(Parser.BarcodeTypeInternal barcodeType, DataString pData, int dataLength, Parser.Tag pDstTag, Parser.ParseFlag parseMask)
    {
        Parser.ParseResult ret = Parser.ParseResult.PResult_Success;
    	ParseImpl.FieldsAccountant contentFieldsCount = new ParseImpl.FieldsAccountant();
    	// The end view lies dataLength bytes after the current position and is the exclusive bound
    	// for number parsing and copies.
    	DataString pDataEnd = new DataString(pData.Data, pData.Pointer + dataLength);

    	DataString[] pIndirectId = new DataString[]{null};
        int[] number = new int[]{0};
        if (barcodeType == Parser.BarcodeTypeInternal.BarcodeType1D)
        {
        	// 1D barcodes are never taken as premium codes and are left for later parsers.
        	ret = Parser.ParseResult.PResult_Unrecognized;
        }
        else if (dataLength != 15 && dataLength != 16 && dataLength != 6)
        {
        	// Only lengths 6, 15 and 16 qualify; anything else is left for later parsers.
        	ret = Parser.ParseResult.PResult_Unrecognized;
        }
        else if (Parser.ParseResult.PResult_Success != ParseImpl.UintFromStr(pData, pDataEnd, number))
        {
            // UintFromStr must accept the whole range, so input it cannot read as a number is not
            // premium.
            ret = Parser.ParseResult.PResult_Unrecognized;
        }
        else
        {
        	Parser.ContentType contentType;
            if (6 == dataLength)
            {
                contentType = Parser.ContentType.ContentType_IndirectWeb;
                // The six-digit form is gated by the plain web bit of the mask, not the
                // indirect-web bit.
                if ((parseMask.toInt() & Parser.ParseFlag.ParseFlag_Web.toInt()) != Parser.ParseFlag.ParseFlag_Web.toInt())
                {
                    ret = Parser.ParseResult.PResult_Unrecognized;
                    return ret;
                }

                // The fixed ten-character prefix plus the six input digits make 16 bytes, the same
                // length as the long forms.
                pIndirectId[0] = new DataString(16);
                ParseImpl.CopyFull(new DataString("5410000000"), pIndirectId[0]);
                ParseImpl.CopyPart(pData, pDataEnd, pIndirectId[0]);
            }
            else
            {
            	// the first two digits select the premium type
            	int[] premiumValue = new int[]{0};
                // Reads only the first two digits, e.g. 5412345678901234 gives 54 and selects
                // PremiumTypeWeb.
                ParseImpl.UintFromStr(pData, pData.add(2), premiumValue);
                PremiumType premiumType;
                try
                {
                    premiumType = PremiumType.fromInt(premiumValue[0]);
                }
                catch (RuntimeException e)
                {
                    // An unknown prefix becomes null, which leads to ContentType_Text below and so
                    // to PResult_Unrecognized.
                    premiumType = null;
                }
                if (premiumType == PremiumType.PremiumTypeWeb)
                {
                    contentType = Parser.ContentType.ContentType_IndirectWeb;
                }
                else if (premiumType == PremiumType.PremiumTypeContact)
                {
                    contentType = Parser.ContentType.ContentType_IndirectContact;
                }
                else if (premiumType == PremiumType.PremiumTypeCalendar)
                {
                    contentType = Parser.ContentType.ContentType_IndirectCalendar;
                }
                else if (premiumType == PremiumType.PremiumTypeNote)
                {
                    // Note codes are also reported with the indirect calendar content type.
                    contentType = Parser.ContentType.ContentType_IndirectCalendar;
                }
                else
                {
                    contentType = Parser.ContentType.ContentType_Text;
                }

                if (contentType == Parser.ContentType.ContentType_Text)
                {
                    ret = Parser.ParseResult.PResult_Unrecognized;
                    return ret;
                }

                // This check uses the bit of the chosen indirect type, e.g. 1 << 13 for
                // ContentType_IndirectContact.
                if ((parseMask.toInt() & (1 << contentType.toInt())) == 0)
                {
                    ret = Parser.ParseResult.PResult_Unrecognized;
                    return ret;
                }

                if (dataLength == 15)
                {
                    pIndirectId[0] = new DataString(16);

                    // copy the two-digit prefix, insert a type digit, then append the rest
                    DataString pDataTemp = new DataString(pData.Data, pData.Pointer + 2);
                    ParseImpl.CopyPart(pData, pDataTemp, pIndirectId[0]);
                    // The inserted byte depends only on whether the type is web; all other premium
                    // types get the same byte. The result is 16 bytes: two prefix digits, the
                    // inserted byte, then the remaining 13 input digits.
                    pIndirectId[0].Data[2] = premiumType == PremiumType.PremiumTypeWeb ? (byte) 49 : (byte) 52;
                    DataString pDataTemp2 = pIndirectId[0].add(3);
                    DataString pDataTemp1 = new DataString(pData.Data, pData.Pointer + 2);
                    ParseImpl.CopyPart(pDataTemp1, pDataEnd, pDataTemp2);
                }
                else
                {
                    // A 16-digit code is already in full form and is copied unchanged.
                    ParseImpl.CreateCopy(pData, pDataEnd, pIndirectId);
                }
            }

            // Booking must come before CreateFields so the array is sized for the single id field
            // that AppendField then fills.
            ParseImpl.BookField(pIndirectId[0], contentFieldsCount);
            if (Parser.ParseResult.PResult_Success != ParseImpl.CreateFields(pDstTag, contentFieldsCount))
            {
                // A failed field creation is reported as unrecognized, so Parse moves on to later
                // parsers.
                ret = Parser.ParseResult.PResult_Unrecognized;
            }
            else
            {
                // The content type is set only after the fields exist, so a failed creation leaves
                // it untouched.
                pDstTag.contentType = contentType;
                ParseImpl.AppendField(pDstTag, Tag.Field.FieldType.FieldType_IndirectId, pIndirectId[0], contentFieldsCount);
            }
        }

        return ret;
    }
}
