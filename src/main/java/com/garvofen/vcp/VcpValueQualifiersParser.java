/*
 * Turns the parameter text of a vCard property into a set of qualifier bit flags.
 * ParseVcpValueQualifiers finds each TYPE parameter between paramsBegin and paramsEnd, and
 * ParseQualifiersList walks that parameter's comma-separated values; for vCard 2.1,
 * ParseAloneQualifiers also tries every parameter as a bare qualifier. Both walkers ask
 * GetSupportedQualifiers for the table allowed for the property. They then use MatchQualifiers to
 * find which entry sits at the current position and AddQualifier to set that entry's bit. The only
 * state is the StringContainer and positions into it, so nothing is kept between calls.
 */
package com.garvofen.vcp;

class VcpValueQualifiersParser {

    /**
     * Each table lists the qualifiers accepted for one kind of property, and a value is recognised
     * only if it is in its property's table. MatchQualifiers tests entries in array order, so an
     * earlier entry wins when several could match at one position.
     */
    static final VcpParser.VcpQualifierType[] TelQualifiers = {
            VcpParser.VcpQualifierType.VcpQualifierTypePref,
            VcpParser.VcpQualifierType.VcpQualifierTypeWork,
            VcpParser.VcpQualifierType.VcpQualifierTypeHome,
            VcpParser.VcpQualifierType.VcpQualifierTypeVoice,
            VcpParser.VcpQualifierType.VcpQualifierTypeFax,
            VcpParser.VcpQualifierType.VcpQualifierTypeMsg,
            VcpParser.VcpQualifierType.VcpQualifierTypeCell,
            VcpParser.VcpQualifierType.VcpQualifierTypePager,
            VcpParser.VcpQualifierType.VcpQualifierTypeBbs,
            VcpParser.VcpQualifierType.VcpQualifierTypeModem,
            VcpParser.VcpQualifierType.VcpQualifierTypeCar,
            VcpParser.VcpQualifierType.VcpQualifierTypeIsdn,
            VcpParser.VcpQualifierType.VcpQualifierTypeVideo
    };
    /**
     * These cached lengths are handed back by GetSupportedQualifiers and bound the loop in
     * MatchQualifiers.
     */
    static final int _telQualifiersCount = TelQualifiers.length;

    static final VcpParser.VcpQualifierType[] EmailQualifiers = {
            VcpParser.VcpQualifierType.VcpQualifierTypeInternet,
            VcpParser.VcpQualifierType.VcpQualifierTypeX400,
            VcpParser.VcpQualifierType.VcpQualifierTypePref,
            VcpParser.VcpQualifierType.VcpQualifierTypeHome,
            VcpParser.VcpQualifierType.VcpQualifierTypeWork
    };
    static final int _emailQualifiersCount = EmailQualifiers.length;

    static final VcpParser.VcpQualifierType[] AdrQualifiers = {
            VcpParser.VcpQualifierType.VcpQualifierTypeDom,
            VcpParser.VcpQualifierType.VcpQualifierTypeIntl,
            VcpParser.VcpQualifierType.VcpQualifierTypePostal,
            VcpParser.VcpQualifierType.VcpQualifierTypeParcel,
            VcpParser.VcpQualifierType.VcpQualifierTypeHome,
            VcpParser.VcpQualifierType.VcpQualifierTypeWork,
            VcpParser.VcpQualifierType.VcpQualifierTypePref
    };
    static final int _adrQualifiersCount = AdrQualifiers.length;

    static final VcpParser.VcpQualifierType[] UrlQualifiers = {
            VcpParser.VcpQualifierType.VcpQualifierTypeWork,
            VcpParser.VcpQualifierType.VcpQualifierTypeHome,
            VcpParser.VcpQualifierType.VcpQualifierTypePref
    };
    static final int _urlQualifiersCount = UrlQualifiers.length;

    static final VcpParser.VcpQualifierType[] ImageFormatQualifiers = {
            VcpParser.VcpQualifierType.VcpQualifierTypeBmp,
            VcpParser.VcpQualifierType.VcpQualifierTypeGif,
            VcpParser.VcpQualifierType.VcpQualifierTypeJpeg,
            VcpParser.VcpQualifierType.VcpQualifierTypePng,
            VcpParser.VcpQualifierType.VcpQualifierTypeTiff
    };
    static final int _imageFormatQualifiersCount = ImageFormatQualifiers.length;

    /**
     * Picks the table for a property and writes its length into qualifiersCount[0], using the
     * one-element array as an out parameter. Adr and Label share one table, and Photo and Logo
     * share the image-format table.
     */
    private static VcpParser.VcpQualifierType[] GetSupportedQualifiers(
            VcpParser.VcpPropertyType name, int[] qualifiersCount) {
        VcpParser.VcpQualifierType[] supportedQualifiers = null;
        // Reset first so that a property without a table reports zero entries, even if the caller
        // reuses the array.
        qualifiersCount[0] = 0;
        switch (name) {
            case VcpPropertyTypeTel:
                supportedQualifiers = TelQualifiers;
                qualifiersCount[0] = _telQualifiersCount;
                break;
            case VcpPropertyTypeEmail:
                supportedQualifiers = EmailQualifiers;
                qualifiersCount[0] = _emailQualifiersCount;
                break;
            case VcpPropertyTypeAdr:
            case VcpPropertyTypeLabel:
                supportedQualifiers = AdrQualifiers;
                qualifiersCount[0] = _adrQualifiersCount;
                break;
            case VcpPropertyTypeUrl:
                supportedQualifiers = UrlQualifiers;
                qualifiersCount[0] = _urlQualifiersCount;
                break;
            case VcpPropertyTypePhoto:
            case VcpPropertyTypeLogo:
                supportedQualifiers = ImageFormatQualifiers;
                qualifiersCount[0] = _imageFormatQualifiersCount;
                break;
            // Any other property gets null with a count of 0, so MatchQualifiers loops zero times
            // and returns -1, and AddQualifier never indexes the null table.
            default:
                break;
        }
        return supportedQualifiers;
    }

    // Returns the position after the next ',' in the current list, or -1 when the list ends at ':' or ';'.
    private static int MoveToNextQualifier(int currValuePos, StringContainer cont) {
        int pos = currValuePos;
        byte currCh = VcpStringUtils.ChAt(cont, pos);
        boolean nextValueFound = false;
        // pos is incremented before the comma test, so on a comma it already points one past it.
        // For "WORK,VOICE:" starting at W it returns the index of V; starting at V it reaches ':'
        // and returns -1.
        while (currCh != ':' && currCh != ';') {
            pos++;
            if (currCh == ',') {
                nextValueFound = true;
                break;
            }
            currCh = VcpStringUtils.ChAt(cont, pos);
        }
        if (!nextValueFound) {
            pos = -1;
        }
        return pos;
    }

    /**
     * A name match only counts if at least one of the three lookups from the name's end position,
     * for ';', ':' or ',', returns something other than -1.
     */
    private static boolean QualifierDelimiterExists(int qualifierEndPos, StringContainer cont) {
        int nextParameterPos = VcpParserImpl.MoveToPrintableAfterDelimiter(qualifierEndPos, cont, (byte) ';');
        int valueStartPos = VcpParserImpl.MoveToPrintableAfterDelimiter(qualifierEndPos, cont, (byte) ':');
        int nextQualifierPos = VcpParserImpl.MoveToPrintableAfterDelimiter(qualifierEndPos, cont, (byte) ',');
        return nextParameterPos != -1 || valueStartPos != -1 || nextQualifierPos != -1;
    }

    private static void AddQualifier(VcpParser.VcpQualifierType[] suppQualifiers, int qualifierIndex,
                                     VcpParser.VcpQualifierFlag qualifiers) {
        if (qualifierIndex != -1) {
            // The bit position is the qualifier type's own integer value, not its index in the
            // table: a type whose toInt() is 3 gives 1 << 3 = 8. An index of -1 (no match) adds
            // nothing.
            int flag = 1 << suppQualifiers[qualifierIndex].toInt();
            qualifiers.addFlags(flag);
        }
    }

    /**
     * Returns the index into suppQualifiers of the first entry whose text starts at pos and passes
     * QualifierDelimiterExists, or -1 if no entry does.
     */
    private static int MatchQualifiers(int pos, StringContainer cont,
                                       VcpParser.VcpQualifierType[] suppQualifiers, int suppQualifCount) {
        boolean qualifierFound = false;
        int qualifIndex;
        for (qualifIndex = 0; qualifIndex < suppQualifCount; qualifIndex++) {
            // The qualifier's text comes from _qualifiersG, indexed by the type's integer value
            // rather than by its place in this table.
            Databyte qualStr = VcpVCardAttributes._qualifiersG[suppQualifiers[qualifIndex].toInt()];
            boolean equal = VcpStringUtils.CheckSubstringAtPos(pos, cont, qualStr);
            // The end position is pos plus the entry's string size, so QualifierDelimiterExists looks at
            // what follows the candidate name.
            int qualifierEndPos = pos + VcpStringUtils.StrSize(qualStr);
            if (equal && QualifierDelimiterExists(qualifierEndPos, cont)) {
                qualifierFound = true;
            } else {
                qualifierFound = false;
            }
            if (qualifierFound) {
                break;
            }
        }
        if (!qualifierFound) {
            qualifIndex = -1;
        }
        return qualifIndex;
    }

    /**
     * Parses one TYPE value list starting at begin. Each element is matched once and unmatched
     * elements are skipped. The loop stops when MoveToNextQualifier returns -1 at ':' or ';'.
     */
    private static VcpParser.VcpQualifierFlag ParseQualifiersList(VcpParser.VcpPropertyType name,
                                                                  int begin, StringContainer cont) {
        int[] suppQualifCount = new int[1];
        VcpParser.VcpQualifierType[] suppQualifiers =
                GetSupportedQualifiers(name, suppQualifCount);
        VcpParser.VcpQualifierFlag qualifierFlags = VcpParser.VcpQualifierFlag.fromInt(0);
        int qualifIndex;
        int pos = begin;
        while (pos != -1) {
            qualifIndex = MatchQualifiers(pos, cont, suppQualifiers, suppQualifCount[0]);
            AddQualifier(suppQualifiers, qualifIndex, qualifierFlags);
            pos = MoveToNextQualifier(pos, cont);
        }
        return qualifierFlags;
    }

    /**
     * Tries the start of each parameter from paramsBegin as a qualifier, stepping with
     * MoveToNextParameter (bounded by paramsEnd) until it returns -1.
     */
    private static VcpParser.VcpQualifierFlag ParseAloneQualifiers(VcpParser.VcpPropertyType name,
                                                                   int paramsBegin, int paramsEnd, StringContainer cont) {
        int[] suppQualifCount = new int[1];
        VcpParser.VcpQualifierType[] suppQualifiers =
                GetSupportedQualifiers(name, suppQualifCount);
        VcpParser.VcpQualifierFlag qualifierFlags = VcpParser.VcpQualifierFlag.fromInt(0);
        int qualifIndex;
        int pos = paramsBegin;
        while (pos != -1) {
            qualifIndex = MatchQualifiers(pos, cont, suppQualifiers, suppQualifCount[0]);
            AddQualifier(suppQualifiers, qualifIndex, qualifierFlags);
            pos = VcpParametersParser.MoveToNextParameter(pos, paramsEnd, cont);
        }
        return qualifierFlags;
    }

    /**
     * Collects flags from every TYPE parameter in the range and, for vCard 2.1 only, adds any bare
     * qualifiers. Results from both sources are merged into one flag set through addFlags.
     */
    public static VcpParser.VcpQualifierFlag ParseVcpValueQualifiers(VcpParser.VcpPropertyType name,
                                                                     int paramsBegin, int paramsEnd, StringContainer cont,
                                                                     VcpParser.VcpVCardVersion vcardVersion) {
        VcpParser.VcpQualifierFlag qualifiers = VcpParser.VcpQualifierFlag.fromInt(0);
        int pos = paramsBegin;
        while (pos != -1) {
            boolean keywordPresent = false;
            // FindKeyword returns -1 once no TYPE keyword remains after pos, and that ends the
            // loop.
            int keywordPos = VcpParametersParser.FindKeyword(pos, paramsEnd,
                    VcpVCardAttributesPrivate.ParameterTypes.ParamTypeType, cont);
            keywordPresent = keywordPos != -1;
            if (!keywordPresent) {
                break;
            }
            // listBegin is where the TYPE value list starts; the next search resumes from the
            // parameter after it, so each TYPE parameter is parsed once.
            int listBegin = VcpParametersParser.MoveToParameterValue(keywordPos,
                    VcpVCardAttributesPrivate.ParameterTypes.ParamTypeType, cont);
            qualifiers.addFlags(ParseQualifiersList(name, listBegin, cont).toInt());
            pos = VcpParametersParser.MoveToNextParameter(listBegin, paramsEnd, cont);
        }
        // vCard 2.1 also allows qualifiers given as bare parameters without TYPE=
        if (vcardVersion == VcpParser.VcpVCardVersion.VcpVCardVersion21) {
            // This pass starts again at paramsBegin, independent of how far the TYPE loop got, and
            // covers every parameter in the range.
            qualifiers.addFlags(ParseAloneQualifiers(name, paramsBegin, paramsEnd, cont).toInt());
        }
        return qualifiers;
    }
}
