/*
 * Turns raw barcode bytes into a Tag whose content type and ContentField list describe what was
 * found. Parse copies the input into the instance fields _data and _dataString, strips leading
 * spaces and tabs, then hands the normalized view to a fixed chain of format parsers. The first
 * parser that does not answer PResult_Unrecognized decides the result and fills the tag, and text
 * parsing is the last resort. The mask g_parseMask, set by SetParserMask, is passed to every
 * parser so each can decline content types whose bit is cleared. Every call overwrites _data and
 * _dataString, so concurrent calls on one instance would overwrite each other's buffers.
 */
package com.garvofen.parser;

/** 
 *Parses raw binary barcode data into the structured <code>Tag</code>. Non-primitive data 
 *is represented by the <code>ContentField</code> structure.
 */
public class Parser {
	/**
	 * Parser error codes.
	 */
	public enum ParseResult {
	    /**
	     *   Parsing completed successfully.
	     */
	    PResult_Success,
	    /**
	     *   Parsing failed.
	     */ 
	    PResult_Failed,
	    /**
	     *   Parsing not successful. Data type is unrecognized or invalid.
	     */
	    PResult_Unrecognized,
	    /**
	     *   Could not allocate memory.
	     */
	    PResult_NoMem,
	    /**
	     *  One of the arguments failed validation
	     */
	    PResult_InvalidArg;

		/**
		 * Result codes are exposed as their ordinal, so PResult_Success is 0 and
		 * PResult_InvalidArg is 4; reordering the constants changes these numbers.
		 */
		public int toInt() {
			return ordinal();
		}
	}

	/**
	 * Parser flags used to set/get parser mask which is used for optimal parsing only
	 * for interested groups of types.
	 */
	public static class ParseFlag {
		/**
		 * Each flag is a single bit at the position of its ContentType ordinal, so ParseFlag_Web
		 * is 1 << 2 = 4 and ParseFlag_Wifi is 1 << 16; parsers test a type by ANDing the mask with
		 * such a bit.
		 */
		public static final ParseFlag ParseFlag_None            = new ParseFlag(0);
		public static final ParseFlag ParseFlag_Text            = new ParseFlag(1 << ContentType.ContentType_Text.toInt());
		public static final ParseFlag ParseFlag_Web             = new ParseFlag(1 << ContentType.ContentType_Web.toInt());
		public static final ParseFlag ParseFlag_Contact         = new ParseFlag(1 << ContentType.ContentType_Contact.toInt());
		public static final ParseFlag ParseFlag_Calendar        = new ParseFlag(1 << ContentType.ContentType_Calendar.toInt());
		public static final ParseFlag ParseFlag_Sms             = new ParseFlag(1 << ContentType.ContentType_Sms.toInt());
		public static final ParseFlag ParseFlag_Mms             = new ParseFlag(1 << ContentType.ContentType_Mms.toInt());
		public static final ParseFlag ParseFlag_Email           = new ParseFlag(1 << ContentType.ContentType_Email.toInt());
		public static final ParseFlag ParseFlag_Call            = new ParseFlag(1 << ContentType.ContentType_Call.toInt());
		public static final ParseFlag ParseFlag_Visio           = new ParseFlag(1 << ContentType.ContentType_Visio.toInt());
		public static final ParseFlag ParseFlag_AndroidMarket   = new ParseFlag(1 << ContentType.ContentType_AndroidMarket.toInt());
		public static final ParseFlag ParseFlag_JavaApp         = new ParseFlag(1 << ContentType.ContentType_JavaApp.toInt());
		public static final ParseFlag ParseFlag_IndirectWeb     = new ParseFlag(1 << ContentType.ContentType_IndirectWeb.toInt());
		public static final ParseFlag ParseFlag_IndirectContact = new ParseFlag(1 << ContentType.ContentType_IndirectContact.toInt());
		public static final ParseFlag ParseFlag_IndirectCalendar= new ParseFlag(1 << ContentType.ContentType_IndirectCalendar.toInt());
		public static final ParseFlag ParseFlag_Product         = new ParseFlag(1 << ContentType.ContentType_Product.toInt());
		public static final ParseFlag ParseFlag_Wifi            = new ParseFlag(1 << ContentType.ContentType_Wifi.toInt());
		/**
		 * A value of -1 has all 32 bits set, so every content type passes any mask test.
		 */
		public static final ParseFlag ParseMask_All  		    = new ParseFlag(-1);
		
		/**
		 * Default parser mask
		 */
		public static final ParseFlag ParseMask_Standart = new ParseFlag(
			ParseFlag_Text.toInt() |
			ParseFlag_Web.toInt() |
			ParseFlag_Contact.toInt() |
			ParseFlag_Sms.toInt() |
			ParseFlag_Call.toInt() |
			ParseFlag_IndirectWeb.toInt() |
			ParseFlag_IndirectContact.toInt() |
			ParseFlag_Product.toInt() |
			ParseFlag_Wifi.toInt()	
		);

	    /**
	     * Holds the raw bit mask, which may combine several flag bits; toInt returns it unchanged
	     * for bitwise tests.
	     */
	    private int _index;
	    public ParseFlag(int index)
	    {
	        _index = index;
	    }
	    
		public int toInt() {
			return _index;
		}
	}

	/**
	 * Barcode content types.
	 */
	public enum ContentType {
		// order matters: ordinals are used as bit positions in ParseFlag

		/**
		 *   Unrecognized or invalid
		 */
		ContentType_None,  
		/**
		 *   Text
		 */
		ContentType_Text,  
		/**
		 *   A URL
		 */       
		ContentType_Web,  
		/**
		 *   Contact information
		 */
		ContentType_Contact, 
		/**
		 *   Calendar entry
		 */
		ContentType_Calendar,
		/**
		 *   SMS message
		 */
		ContentType_Sms,        
		/**
		 *   MMS message
		 */
		ContentType_Mms,        
		/**
		 *   E-mail
		 */
		ContentType_Email,
		/**
		 *   Phone call
		 */
		ContentType_Call,
		/**
		 *   VisioTag
		 */
		ContentType_Visio,
		/**
		 *   Application from the Android market
		 */        
		ContentType_AndroidMarket,        
		/**
		 *   Java apps  
		 */
		ContentType_JavaApp,
		/**
		 *   Indirect web (premium)
		 */
		ContentType_IndirectWeb,
		/**
		 *   Indirect contact (premium)
		 */
		ContentType_IndirectContact,
		/**
		 *   Indirect calendar (premium)
		 */
		ContentType_IndirectCalendar,
		/**
		 *   Product
		 */
		ContentType_Product,
		/**
		 *   Wifi
		 */
		ContentType_Wifi;
		
		/**
		 * The ordinal doubles as the ParseFlag bit position, e.g. ContentType_Contact is 3 and
		 * ContentType_Wifi is 16; appending new constants at the end keeps existing flag values
		 * stable.
		 */
		public int toInt() {
			return ordinal();
		}
		
	}

	/**
	 * Barcode types accepted by the parser.
	 */
	public enum BarcodeTypeInternal {
		/**
		 *   QR Code format
		 */
		BarcodeTypeQr,  
		/**
		 *   Data Matrix format
		 */
		BarcodeTypeDm,  
		/**
		 *   A 1D barcode
		 */
		BarcodeType1D
	}


	/**
	 * Represents actual content of the tag.
	 */
	public static class Tag {
		/**
		 * Title of the parsed tag if available
		 */
		public byte[] pTitle;
		/**
		 * Type of the  tag's content
		 */
		public ContentType contentType;
		/**
		 * Total amount of ContentFields
		 */
		public int fieldsCount;
		/**
		 * Array of ContentFields
		 */
		public ContentField[] pContentFields;
	}
	
	
	/**
	 * Represents a part of a content of the tag. Field holds the binary
	 * data representing the content and its type.
	 */
	public static class ContentField {
		/** 
		 * Field data; its format depends on the field type.
		 */
		public byte[] pFieldStr;

		/**
		 * Type of the field
		 */
		public com.ralvenia.sdk.decoder.Tag.Field.FieldType fieldType;
	}
	
    public static int Revision()
    {
        return 74; 
    }
    
    /**
     * Defaults to the standard mask, so calendar, MMS, e-mail, Visio, Android market, Java app and
     * indirect calendar content are declined until SetParserMask widens it.
     */
    private ParseFlag g_parseMask = ParseFlag.ParseMask_Standart;
    /**
     * Private copy of the caller's bytes made by each Parse call, so later changes to the caller's
     * array do not affect parsing.
     */
    private byte[] _data;
    /**
     * After normalization this points at the copy produced by NormalizeData, not at _data.
     */
    private DataString _dataString;

    /**
     * Sets global parser mask. This method can be used if specific set of
     * barcode types needs to be parsed.
     * 
     * @param parseMask parser mask
     */
    public void SetParserMask(ParseFlag parseMask)
    {
        // The mask is stored by reference and read by every later Parse call on this instance.
        g_parseMask = parseMask;
    }

    private static DataString SkipWhitespace(DataString pData, int dataLength)
    {
        int i;
        // skip spaces and tabs
        for (i = 0; i < dataLength && (pData.Data[i] == 32 || pData.Data[i] == 9); ++i);
        // Returns a view advanced past the leading blanks; for "  ab" with length 4 it advances by
        // 2. If every byte is blank, the result sits at the end of the data.
        return pData.add(i);
    }

    private static ParseResult NormalizeData(DataString pData, int dataLength, DataString[] ppNormalizedData, int[] pNormalizedDataLength)
    {
        // Only leading blanks are removed; trailing whitespace stays in the copy.
        DataString pDataBegin = SkipWhitespace(pData, dataLength);
        DataString pDataEnd = pData.add(dataLength);
        
        // CreateCopy writes the new view into ppNormalizedData[0]; the one-element array acts as
        // an output parameter.
        ParseResult res = ParseImpl.CreateCopy(pDataBegin, pDataEnd, ppNormalizedData);
        int skippedLength = pDataBegin.Pointer - pData.Pointer;
        // The normalized length is the original length minus the skipped blanks, e.g. "  abc" with
        // length 5 gives skippedLength 2 and a length of 3. All-blank input gives 0, which Parse
        // rejects.
        pNormalizedDataLength[0] = dataLength - skippedLength;
        return res;
    }


	/**
	 * Parses string into tag. There will be a deep copy of the data created
	 * during parsing.
	 * 
	 * @param barcodeType barcode type to parse
	 * @param data string to parse
	 * @param pDstTag destination tag
	 * @return success or one of error codes
	 */
	public ParseResult Parse(BarcodeTypeInternal barcodeType, String data, Tag pDstTag)
	{
		// getBytes uses the platform default charset, so non-ASCII text may be encoded differently
		// on different platforms.
		byte[] rawBarcode = data.getBytes();
		return Parse(barcodeType, rawBarcode, rawBarcode.length, pDstTag);
	}
	
    /**
     * Parses the binary barcode data into the structured Tag.
     *
     * @param barcodeType barcode type
     * @param pData binary text data
     * @param dataLength length of rawData
     * @param pDstTag output Tag
     * @return Success or one of the predefined error values
     */
    public ParseResult Parse(BarcodeTypeInternal barcodeType, byte[] pData, int dataLength, Tag pDstTag)
    {
    	ParseResult ret;
    	// A null destination goes straight to PResult_InvalidArg without touching the instance
    	// state.
    	if (pDstTag != null && pData != null)
    	{
    		// Copies exactly dataLength bytes, so dataLength must not exceed pData.length.
    		_data = new byte[dataLength];
    		for(int i=0;i<dataLength;i++)
    			_data[i] = pData[i];
    		
	    	_dataString = new DataString(_data);
	        // One-element arrays serve as output parameters for the normalized view and its
	        // length.
	        DataString[] pNormalizedData = new DataString[]{null};
	        int[] normalizedDataLength = new int[]{0};
	        NormalizeData(_dataString, dataLength, pNormalizedData, normalizedDataLength);
	        
	        _dataString = pNormalizedData[0];
	
	        // each parser is tried in turn until one recognizes the data
	        if (pData == null || normalizedDataLength[0] <= 0)
	        {
	            // Empty or all-blank input yields a normalized length of 0 and is rejected before
	            // any parser runs.
	            ret = ParseResult.PResult_InvalidArg;
	        }
	        else if (g_parseMask == ParseFlag.ParseFlag_None)
	        {
	            ret = ParseResult.PResult_Unrecognized;
	        }
	        else if ((ret = J1DParser.Parse1D(barcodeType, _dataString, normalizedDataLength[0], pDstTag, g_parseMask)) != ParseResult.PResult_Unrecognized)
	        {
	        }
	        else if ((ret = BasicParser.ParseBasic(barcodeType, _dataString, normalizedDataLength[0], pDstTag, g_parseMask)) != ParseResult.PResult_Unrecognized)
	        {
	        }
	        else if ((ret = PremiumParser.ParsePremium(barcodeType, _dataString, normalizedDataLength[0], pDstTag, g_parseMask)) != ParseResult.PResult_Unrecognized)
	        {
	        }
	        else if ((ret = WebParser.ParseWeb(barcodeType, _dataString, normalizedDataLength[0], pDstTag, g_parseMask)) != ParseResult.PResult_Unrecognized)
	        {
	        }
	        else if ((ret = VCardParser.ParseVCard(barcodeType, _dataString, normalizedDataLength[0], pDstTag, g_parseMask)) != ParseResult.PResult_Unrecognized)
	        {
	        }
	        else if ((ret = UriParser.ParseUri(barcodeType, _dataString, normalizedDataLength[0], pDstTag, g_parseMask)) != ParseResult.PResult_Unrecognized)
	        {
	        }
	        else if ((ret = WifiParser.ParseWifi(barcodeType, _dataString, normalizedDataLength[0], pDstTag, g_parseMask)) != ParseResult.PResult_Unrecognized)
	        {
	        }
	        else
	        {
	            // Text parsing runs only when every earlier parser answers PResult_Unrecognized,
	            // and its result is returned as is. Order matters: any earlier parser that returns
	            // success or another error, such as PResult_Failed, ends the chain, so later
	            // parsers never see that input.
	            ret = TextParser.ParseText(barcodeType, _dataString, normalizedDataLength[0], pDstTag, g_parseMask);
	        }
    	}
    	else
    		ret = ParseResult.PResult_InvalidArg;
    	
        return ret;
    }
    
}
