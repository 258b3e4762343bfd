/*
 * Reads the parameter list of one vCard property line, the text between the ';' after the property
 * name and the value, and reports the value encoding, the value location and raw parameter
 * strings. MoveToParamsListBegin supplies the list start that the public getters take.
 * GetValueEncoding, GetValueLocation and GetParameterValueA each find a parameter through
 * FindParameterValue, which runs FindKeyword and then MoveToParameterValue. From the value's
 * position they match it against the static name tables. Everything is static and shares only
 * those read-only tables.
 */
package com.garvofen.vcp;

class VcpParametersParser
{

    /**
     * Order must match the Location enum, because GetValueLocation tries these by index and
     * converts the matching index back with Location.fromInt.
     */
    private static final Databyte[]	_locations = {
    		new Databyte("INLINE"),
    		new Databyte("URL"),
    		new Databyte("URI"),
    		new Databyte("CID"),
    		new Databyte("CONTENT-ID")};
    /**
     * The index of a match here is mapped by IndexToValueEncoding, so order matters and both
     * tables must hold exactly EncNamesCount entries.
     */
    private static final Databyte[] _vCard30EncNames = {new Databyte("BASE64"), new Databyte("b")};
    private static final Databyte[] _vCard21EncNames = {new Databyte("QUOTED-PRINTABLE"), new Databyte("BASE64")};
    private static final int EncNamesCount = 2;

    //
    //methods for vcard parameters parsing

    private static boolean ParameterDelimiterExists(int nameEndPos, StringContainer cont)
    {
        // Counts as true when the search for either ';' or ':' from nameEndPos gives a position
        // other than -1.
        int nextParameterPos = VcpParserImpl.MoveToPrintableAfterDelimiter(nameEndPos, cont, (byte)';');
        int valueStartPos = VcpParserImpl.MoveToPrintableAfterDelimiter(nameEndPos, cont, (byte)':');
        return nextParameterPos!=-1 || valueStartPos!=-1;
    }
    private static VcpVCardAttributesPrivate.ValueEncoding IndexToValueEncoding(int i, VcpParser.VcpVCardVersion vcardVersion)
    {
        VcpVCardAttributesPrivate.ValueEncoding enc;
        if(vcardVersion == VcpParser.VcpVCardVersion.VcpVCardVersion30)
        {
            // Both vCard 3.0 names, "BASE64" and "b", mean Base64. Index 2, left by a failed
            // search, falls to Unknown.
            if(i>=0 && i<2)
                enc = VcpVCardAttributesPrivate.ValueEncoding.EncodingB64;
            else
                enc = VcpVCardAttributesPrivate.ValueEncoding.EncodingUnknown;
        }
        else
        //VCard21 specifics
        {
            // Every version other than 3.0 uses the 2.1 table: 0 is QUOTED-PRINTABLE, 1 is BASE64,
            // and anything else is Unknown.
            switch(i)
            {
                case 0:
                    enc = VcpVCardAttributesPrivate.ValueEncoding.EncodingQp;
                    break;
                case 1:
                    enc = VcpVCardAttributesPrivate.ValueEncoding.EncodingB64;
                    break;
                default:
                    enc = VcpVCardAttributesPrivate.ValueEncoding.EncodingUnknown;
            }
        }
        return enc;
    }
    private static VcpVCardAttributesPrivate.ValueEncoding EncodingNameToEnum(int nameStartPos, StringContainer cont, VcpParser.VcpVCardVersion vcardVersion)
    {
        Databyte[] encNames;
        if(vcardVersion == VcpParser.VcpVCardVersion.VcpVCardVersion30)
        {
            encNames = _vCard30EncNames;
        }
        else
            encNames = _vCard21EncNames;
        // A name that matches but has no following delimiter does not stop the loop. With no match
        // i ends at 2, which maps to Unknown. Example: "QUOTED-PRINTABLE;" under 2.1 stops at i=0
        // and gives EncodingQp.
        int i=0;
        boolean b;
        for(;i<EncNamesCount;++i)
        {
            b = VcpStringUtils.CheckSubstringAtPos(nameStartPos, cont, encNames[i]);
            if(b)
            {
                int nameEnd = nameStartPos + VcpStringUtils.StrSize(encNames[i]);
                boolean exists = ParameterDelimiterExists(nameEnd, cont);
                if(exists)
                    break;
            }
        }

        return IndexToValueEncoding(i, vcardVersion);

    }
    // moves to after delimiter
    public static int MoveToParameterValue(int keywordPos, VcpVCardAttributesPrivate.ParameterTypes keyword, StringContainer cont)
    //Searches for '=' after parameters's name and returns position at the beginning of parameter's value
    //when value is not found, return -1
    {
    	// Starts just past the parameter name taken from _paramsTypesG and asks for the printable
    	// position after '='.
    	int printableAfterDelimiterPos=VcpParserImpl.MoveToPrintableAfterDelimiter(keywordPos+VcpStringUtils.StrSize(VcpVCardAttributes._paramsTypesG[keyword.toInt()]), cont, (byte)'=');
    	int paramValuePos = -1;
    	byte ch;
    	ch = VcpStringUtils.ChAt(cont, printableAfterDelimiterPos);
    	// A ';' or ':' right there means the parameter has no value, so -1 is kept.
    	if(ch!=';' && ch!=':')
    		paramValuePos = printableAfterDelimiterPos;
        return paramValuePos;
    }
    /**
     * Returns the position just after the first ';' in [pos, paramsEnd) not preceded by a
     * backslash, or -1 when pos is -1 or no such ';' exists. Example: "A;B" with pos 0 gives 2.
     */
    public static int MoveToNextParameter(int pos, int paramsEnd, StringContainer cont)
    {
    	int retvalue = -1;
    	int i = pos;
    	boolean ok = false;
        if(pos!=-1)
        {
            for(;i<paramsEnd;++i)
                if(VcpStringUtils.ChAt(cont, i)==';' && VcpStringUtils.ChAt(cont, i-1)!='\\') {
					ok = true;
					break;
				}
        }
        if(ok)
            retvalue = i+1;
        return retvalue;
    }
    /**
     * Tries each parameter's start as a bare encoding name. The first known one wins, and
     * ClearText is the result when none matches.
     */
    private static VcpVCardAttributesPrivate.ValueEncoding LookUpEncodingNameThroughAllList(int paramsBegin, int paramsEnd, StringContainer cont, VcpParser.VcpVCardVersion vcardVersion)
    {
        VcpVCardAttributesPrivate.ValueEncoding encoding = VcpVCardAttributesPrivate.ValueEncoding.EncodingClearText;
        VcpVCardAttributesPrivate.ValueEncoding foundEncoding;
        int pos = VcpParserImpl.SkipWhitespace(cont, paramsBegin);
        // The loop ends once MoveToNextParameter reports no further unescaped ';' before
        // paramsEnd.
        while(pos<paramsEnd && pos!=-1)
        {
            foundEncoding = EncodingNameToEnum(pos, cont, vcardVersion);
            if(foundEncoding!=VcpVCardAttributesPrivate.ValueEncoding.EncodingUnknown)
            {
                encoding = foundEncoding;
                break;
            }
            pos = MoveToNextParameter(pos, paramsEnd, cont);
            pos = VcpParserImpl.SkipWhitespace(cont, pos);
        }
        return encoding;
    }

    /**
     * Walks back over spaces only. Example: "; ENCODING" gives true, while "X-ENCODING" stops at
     * '-' and gives false.
     */
    private static boolean CheckPreviousDelimiter(int encodingKeywordPos, StringContainer cont)
    {
        int pos = encodingKeywordPos-1;
        byte ch;
        boolean ok = false;
        while(true)
        {
            ch = VcpStringUtils.ChAt(cont, pos);
            if(ch==';') {
				ok = true;
				break;
			}
            else if (ch!=' ') {
				break;
			}
            else
                --pos;
        }
        return ok;
    }

    /**
     * Only the first occurrence of the name at or after begin is examined. It counts only if it
     * lies before end, is preceded by ';' (spaces allowed) and is followed by a space or '='.
     * Otherwise the result is -1.
     */
    public static int FindKeyword(int begin, int end, VcpVCardAttributesPrivate.ParameterTypes keyword, StringContainer cont)
    {
        int keywordPos = -1;
        boolean sequenceFound;
        int seqPos = VcpStringUtils.FindSequence(cont, VcpVCardAttributes._paramsTypesG[keyword.toInt()], begin);
        sequenceFound = seqPos!=-1 && seqPos<end;

        if(sequenceFound)
        {
            boolean sequenceIsKeyword = false;
            if(CheckPreviousDelimiter(seqPos, cont))
            {
            	int nextDelimiterPos = seqPos + VcpStringUtils.StrSize(VcpVCardAttributes._paramsTypesG[keyword.toInt()]);
            	byte delimiter = VcpStringUtils.ChAt(cont, nextDelimiterPos);
                if(delimiter==' ' || delimiter == '='   )
                    sequenceIsKeyword = true;
            }
            if(sequenceIsKeyword)
                keywordPos = seqPos;
            else
                keywordPos = -1;
        }
        return keywordPos;
    }
    /**
     * Returns -1 both when the parameter is absent and when it is present without a value.
     */
    private static int FindParameterValue(int paramsBegin, int paramsEnd, VcpVCardAttributesPrivate.ParameterTypes paramType, StringContainer cont)
    //searches for parameters's occurrence then point after '=' placed after parameter's name
    {
        int paramValPos = -1;
        boolean paramExist;
        int paramPos = FindKeyword(paramsBegin, paramsEnd, paramType, cont);
        paramExist = paramPos!=-1;
        if(paramExist)
            paramValPos = MoveToParameterValue(paramPos, paramType, cont);
        return paramValPos;
    }
    public static VcpVCardAttributesPrivate.ValueEncoding GetValueEncoding(int paramsBegin, int paramsEnd, StringContainer cont, VcpParser.VcpVCardVersion vcardVersion)
    {
        // ClearText is the default when there is no parameter list (paramsBegin -1) or no encoding
        // is found.
        VcpVCardAttributesPrivate.ValueEncoding  encoding = VcpVCardAttributesPrivate.ValueEncoding.EncodingClearText;
        if(paramsBegin!=-1)
        {
            int encNamePos = FindParameterValue(paramsBegin, paramsEnd, VcpVCardAttributesPrivate.ParameterTypes.ParamTypeEncoding, cont);
            if(encNamePos!=-1)
                encoding = EncodingNameToEnum(encNamePos, cont, vcardVersion);
            else
            //Look through entire parameters list...
                if(vcardVersion == VcpParser.VcpVCardVersion.VcpVCardVersion21)
                    encoding = LookUpEncodingNameThroughAllList(paramsBegin, paramsEnd, cont, vcardVersion);
        }
        // For vCard 3.0, plain text is reported as formatted text. An Unknown encoding is left
        // unchanged.
        if(encoding == VcpVCardAttributesPrivate.ValueEncoding.EncodingClearText && vcardVersion == VcpParser.VcpVCardVersion.VcpVCardVersion30)
            encoding = VcpVCardAttributesPrivate.ValueEncoding.EncodingVCard30FormattedText;
        return encoding;
    }

    public static int MoveToParamsListBegin(VcpParser.VcpPropertyType propType, int propStartPos, StringContainer cont)
    {
        // Returns the position just after the ';' that follows the property name, or -1 when the
        // name is followed by anything else, such as ':'.
        int delimiterPos = propStartPos + VcpStringUtils.StrSize(VcpVCardAttributes._vCardPropertiesG[propType.toInt()]);
        if(VcpStringUtils.ChAt(cont, delimiterPos)!=';')
            return -1;
        return delimiterPos+1;
    }

    //value location methods
    private static boolean HasValueLocation(Databyte locationName, int paramValPos, StringContainer cont)
    {
    	// True only when locationName starts at paramValPos and a ';' or ':' can still be found
    	// after it.
    	boolean hasValueLocation = false;
        boolean b;
        b = VcpStringUtils.CheckSubstringAtPos(paramValPos, cont, locationName);
        if(b)
        {
        	int valueParamEnd = paramValPos + VcpStringUtils.StrSize(locationName);
        	hasValueLocation = ParameterDelimiterExists(valueParamEnd, cont);
        }
        return hasValueLocation;
    }

    /**
     * End, reached when no location name matched, falls into the default and gives Inline.
     */
    private static VcpVCardAttributesPrivate.ValueLocation ValIdxToLocation(Location valIdx)
    {
        VcpVCardAttributesPrivate.ValueLocation valLocation;
        switch(valIdx)
        {
            case Inline:
                valLocation = VcpVCardAttributesPrivate.ValueLocation.LocationInline;
                break;
            case Url:
            case Uri:
                valLocation = VcpVCardAttributesPrivate.ValueLocation.LocationRemote;
                break;
            case ContentId:
            case CID:
                valLocation = VcpVCardAttributesPrivate.ValueLocation.LocationContent;
                break;
            default:
                valLocation = VcpVCardAttributesPrivate.ValueLocation.LocationInline;
                break;
        }
        return valLocation;
    }

    /**
     * Ordinals index _locations, and End acts as the count of real entries, which is 5.
     */
    private enum Location
    {
        Inline,
        Url,
        Uri,
        CID,
        ContentId,
        End;
        
        public int toInt(){
        	return ordinal();
        }
        public static Location fromInt(int value) {
        	Location[] values = Location.values();
            // Only values past the last ordinal, including End itself, are rejected here.
            if (value >= values.length) {
                throw new RuntimeException("Unknown Location: " + value);
            }
            return values[value];
        }
    };

    public static VcpVCardAttributesPrivate.ValueLocation GetValueLocation(int paramsBegin, int paramsEnd, StringContainer cont)
    {
    	VcpVCardAttributesPrivate.ValueLocation valLocation = VcpVCardAttributesPrivate.ValueLocation.LocationInline;
        int paramValPos = FindParameterValue(paramsBegin, paramsEnd, VcpVCardAttributesPrivate.ParameterTypes.ParamTypeValueLocation, cont);
        if(paramValPos!=-1)
        {
            int valIdx;
            // Example: "VALUE=URL;" fails INLINE at index 0, matches at 1 (Url) and gives
            // LocationRemote. A value matching nothing leaves valIdx at End, which gives Inline.
            for(valIdx=0; valIdx<Location.End.toInt();valIdx++)
                if(HasValueLocation(_locations[valIdx], paramValPos, cont))
                    break;
            valLocation = ValIdxToLocation(Location.fromInt(valIdx));
        }
        return valLocation;
    }

    private static int Min(int v1, int v2)
    {
        return v1 - v2 <= 0 ? v1 : v2;
    }
    /**
     * Steps back from valueEnd past every byte IsPrintable rejects and returns the first position
     * it accepts.
     */
    private static int MoveBackToFirstPrintable(int valueEnd, StringContainer cont)
    {
    	int pos = valueEnd;
        byte b = VcpStringUtils.ChAt(cont, pos);
        while(!VcpStringUtils.IsPrintable(b))
        {
            --pos;
            b = VcpStringUtils.ChAt(cont, pos);
        }
        return pos;
    }

    // value ends at the nearer of the next ':' or ';', moved back to a printable character
    private static int FindParameterStringValueEnd(int valueStartPos, StringContainer cont)
    {
    	int colonPos = VcpStringUtils.VcpFindbyte(cont, (byte)':', valueStartPos, false);
    	int semicolonPos = VcpStringUtils.VcpFindbyte(cont, (byte)';', valueStartPos, false);
        // When no ';' is found, the ':' position alone is used as the end.
        return MoveBackToFirstPrintable(semicolonPos!=-1?Min(colonPos, semicolonPos):colonPos, cont);
    }

    /**
     * Returns null when the parameter is missing or has no value.
     */
    public static Databyte GetParameterValueA(int paramsBegin, int paramsEnd, VcpVCardAttributesPrivate.ParameterTypes paramType, StringContainer cont){
        int valStartPos = FindParameterValue(paramsBegin, paramsEnd, paramType, cont);
        Databyte stringValue=null;
        if(valStartPos!=-1)
        {
            int valEndPos = FindParameterStringValueEnd(valStartPos, cont);
            // The byte count runs from the value start up to the position from
            // FindParameterStringValueEnd. Example: if the delimiter counts as printable,
            // "TYPE=HOME;" with the value at 10 and ';' at 14 copies 4 bytes.
            int bytesToCopy = valEndPos-valStartPos;
            stringValue = VcpStringUtils.StrCpyA(cont.StrPtr.add(valStartPos), bytesToCopy);
        }
        return stringValue;
    }
}
