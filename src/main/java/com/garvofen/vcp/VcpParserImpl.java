/*
 * Parses a vCard held in a byte buffer into a linked list of properties, and provides helpers that
 * release parsed values and allocate strings and buffers. VcpParseVCard wraps the bytes in a
 * StringContainer and locates the beginning border line. It then makes two line-by-line passes
 * starting at the line after that border: ParseVCardVersion stores the version in the shared
 * VcpDataManagement, and ParsePropertiesA parses each line, relying on that stored version for
 * encodings and qualifiers. Both passes stop at the first end or beginning border, via
 * MoveToNextProperty. The static scanners return a position in the container, or -1 for not found
 * or past the end, and callers pass -1 along to end their loops.
 */
package com.garvofen.vcp;

// contains private functions for parsing VCard
class VcpParserImpl {

    /**
     * Created once per parser and used by every VcpParseVCard call; it holds the detected version
     * and collects the parsed properties that become the vCard's property list.
     */
    private VcpDataManagement _vcpDataManagement;

    public VcpParserImpl() {
        _vcpDataManagement = new VcpDataManagement();
    }

    /**
     * Skip the group of the property. Returns -1, if group found start and
     * there is no '.' byteacter
     *
     * @param startPos starting position
     * @param cont must be correctly initialized with string
     * @return position after the '.' byte, start position if the property
     * has no group, or -1
     */
    public static int SkipGroup(int startPos, com.garvofen.vcp.StringContainer cont) {
        // Stays -1 unless the scan stops on '.', ';' or ':', so running off the end of the buffer
        // or meeting another non-group byte such as '=' reports failure. Example: on "G.X:v" from
        // 0 the scan stops on '.' at 1 and returns 2; on "X;v" it stops on ';' and returns the
        // start unchanged.
        int pos = -1;
        int i = startPos;

        while (i < cont.Size) {
            byte ch = com.garvofen.vcp.VcpStringUtils.ChAt(cont, i);

            if (!IsGroupbyteacter(ch)) {
                // '.'
                if (ch == 46) {
                    pos = i + 1;
                // ';' or ':'
                } else if (ch == 59
                        || ch == 58) {
                    pos = startPos;
                }
                break;
            }

            i++;
        }

        return pos;
    }

    /**
     * Recognises a border line: the word chosen by contentIdx, optional spaces or tabs, ':',
     * optional spaces or tabs, then the ContentVCard word. That word must be followed by a zero
     * byte, a line break, or a space or tab, so a longer word sharing its prefix is not taken as a
     * border; any mismatch leaves the result false.
     */
    public static boolean IsVCardBorder(StringContainer cont, int propStartPos,
            VcpVCardAttributesPrivate.Content contentIdx) {

        boolean isBorder = false;
        int pos = propStartPos;

        boolean equal = VcpStringUtils.CheckSubstringAtPos(pos, cont, VcpVCardAttributes._contentG[contentIdx.toInt()]);

        if (equal) {
            pos += VcpStringUtils.StrSize(VcpVCardAttributes._contentG[contentIdx.toInt()]);
            // ':'
            pos = MoveToPrintableAfterDelimiter(pos, cont, (byte) 58);

            if (pos != -1) {
                equal = VcpStringUtils.CheckSubstringAtPos(pos, cont,
                        VcpVCardAttributes._contentG[VcpVCardAttributesPrivate.Content.ContentVCard.toInt()]);

                if (equal) {
                    pos += VcpStringUtils.StrSize(
                            VcpVCardAttributes._contentG[VcpVCardAttributesPrivate.Content.ContentVCard.toInt()]);

                    byte ch = VcpStringUtils.ChAt(cont, pos);

                    if (ch == 0
                            || VcpStringUtils.IsLineBreak(cont, pos)
                            || VcpStringUtils.IsSpaceOrTab(ch)) {
                        isBorder = true;
                    }
                }
            }
        }

        return isBorder;
    }

    /**
     * Check is position inside of the string bounds
     *
     * @param cont string
     * @param currPos current position
     * @return true if the position is inside of the string
     */
    public static boolean IsValidPos(StringContainer cont, int currPos) {
        return (currPos >= 0 && currPos < cont.Size);
    }

    /**
     * Move to byte after newline
     *
     * @param startPos starting position
     * @param cont must be correctly initialized with string
     * @return position after the &lt;LF&gt; byteacter, or -1
     */
    public static int MoveToNewLine(int startPos, StringContainer cont) {
        // '\n'
        int pos = VcpStringUtils.VcpFindbyte(cont, (byte) 10, startPos, false);

        // A newline that is the last byte of the buffer also yields -1, so callers get either the
        // start of a real next line or -1, never cont.Size.
        if (pos != -1) {
            pos++;

            if (pos == cont.Size) {
                pos = -1;
            }
        } else {
            pos = -1;
        }

        return pos;
    }

    /**
     * Returns position of the first non-whitespace byteacter
     *
     * @param cont must be correctly initialized with string
     * @param startPos starting position
     * @return position of the byteacter which is not space or tab
     */
    public static int SkipWhitespace(StringContainer cont, int startPos) {
        int pos = startPos;

        while (pos < cont.Size && VcpStringUtils.IsSpaceOrTab(VcpStringUtils.ChAt(cont, pos))) {
            pos++;
        }

        // Reaching the end through spaces and tabs, or starting outside the buffer, gives -1
        // rather than cont.Size.
        if (!IsValidPos(cont, pos)) {
            pos = -1;
        }

        return pos;

    }

    /**
     * Go to the byte after the byte specified in 3rd argument. Moves to the
     * first non-whitespace byteacter after delimiter.
     *
     * @param startPos starting position
     * @param cont string
     * @param delimiter this byteacter should appear just before the result
     * @return position of the byteacter after delimiter
     */
    public static int MoveToPrintableAfterDelimiter(int startPos, StringContainer cont, byte delimiter) {
        int pos = startPos;

        // Whitespace is allowed on both sides of the delimiter; the result is -1 when the
        // delimiter is not the first non-blank byte, or when only whitespace follows it.
        pos = SkipWhitespace(cont, pos);

        if (VcpStringUtils.ChAt(cont, pos) == delimiter) {
            pos += 1;
        } else {
            pos = -1;
        }

        if (pos != -1) {
            pos = SkipWhitespace(cont, pos);
        }

        return pos;
    }

    public static VcpParser.VcpPropertyType GetPropType(int startPos, StringContainer cont) {
        int propType = 0;

        // Tries the known property names in table order and stops at the first one that matches at
        // startPos and is followed by ';' or ':', which keeps a name from matching as a mere
        // prefix of a longer tag. When nothing matches, the loop runs out and the type built from
        // VcpPropertyTypesCount itself is returned.
        for (; propType < VcpParser.VcpPropertyType.VcpPropertyTypesCount.toInt(); propType++) {
            // check is begining of current tag equal to some known property name
            boolean equal = VcpStringUtils.CheckSubstringAtPos(startPos, cont,
                    VcpVCardAttributes._vCardPropertiesG[propType]);

            if (equal) {
                int delimiterPos = startPos + VcpStringUtils.StrSize(VcpVCardAttributes._vCardPropertiesG[propType]);
                // check following byteacter must be ':' or ';'
                byte ch = VcpStringUtils.ChAt(cont, delimiterPos);
                boolean isValidDelimiter = (ch == 59
                        || ch == 58);
                if (isValidDelimiter) {
                    break;
                }
            }
        }

        return VcpParser.VcpPropertyType.fromInt(propType);
    }

    private int MoveToNextProperty(int startPos, StringContainer cont) {

        int pos = startPos;

        pos = MoveToNewLine(pos, cont);

        boolean notEnd = IsValidPos(cont, pos);
        // Returns -1 at the end of the buffer, and also when the next line is an end or beginning
        // border; this is what stops both the version scan and the property loop at the end of the
        // current vCard or before a following one.
        notEnd = notEnd && !IsVCardBorder(cont, pos, VcpVCardAttributesPrivate.Content.ContentEnding);
        notEnd = notEnd && !IsVCardBorder(cont, pos, VcpVCardAttributesPrivate.Content.ContentBegining);

        if (!notEnd) {
            pos = -1;
        }

        return pos;
    }

    // printable bytes except ':', '.', '=', ',', ']', '[' and ';'
    private static boolean IsGroupbyteacter(byte ch) {
        return (VcpStringUtils.IsPrintable(ch)
                && ch != 58
                && ch != 46
                && ch != 61
                && ch != 44
                && ch != 93
                && ch != 91
                && ch != 59);
    }

    private int ParseVCardHeader(StringContainer cont) {
        int headerEnd = -1;
        // Only the first occurrence of the beginning word in the whole buffer is checked; if it is
        // not a complete border line, the search does not continue and -1 is returned. On success
        // the result is the FindEndOfLine position of that line, which VcpParseVCard hands to
        // MoveToNewLine to reach the first property line.
        int pos = VcpStringUtils.FindSequence(cont,
                VcpVCardAttributes._contentG[VcpVCardAttributesPrivate.Content.ContentBegining.toInt()], 0);

        if (pos != -1) {
            boolean isVcardHeader = IsVCardBorder(cont, pos, VcpVCardAttributesPrivate.Content.ContentBegining);
            if (isVcardHeader) {
                headerEnd = VcpStringUtils.FindEndOfLine(pos, cont);
            }
        }

        return headerEnd;
    }

    private void ParsePropertyA(int propStartPos,
            StringContainer cont,
            VcpDataManagement dm) {
        VcpParser.VcpPropertyType propType = GetPropType(propStartPos, cont);
        // Checked before any other work, so a property the data management object refuses is
        // skipped without its parameters or value being parsed.
        boolean canBeAdded = _vcpDataManagement.PropertyCanBeAddedToList(propType);

        if (canBeAdded) {
            int valuePos = VcpValuesParser.MoveToPropertyValue(propStartPos, cont);
            if (valuePos != -1) {
                // get parameters first and last boundaries
                int paramsBegin = VcpParametersParser.MoveToParamsListBegin(propType, propStartPos, cont);
                // The parameter range ends one byte before the value start; every parameter lookup
                // below searches only between these two bounds.
                int paramsEnd = valuePos - 1;

                // check if property has some location
                VcpVCardAttributesPrivate.ValueLocation valLocation = VcpParametersParser.GetValueLocation(
                        paramsBegin, paramsEnd, cont);
                // A property whose value location is not accepted for its type is dropped
                // entirely.
                boolean correct = VcpDataManagement.IsValueLocationCorrect(propType, valLocation);

                if (correct) {
                    // Check the property with the correct encoding
                    VcpVCardAttributesPrivate.ValueEncoding encoding = VcpParametersParser.GetValueEncoding(
                            paramsBegin, paramsEnd, cont,
                            dm.GetVCardVersion());

                    // parse value
                    VcpParser.VcpValue propValue = new VcpParser.VcpValue();
                    // Encoding and value parsing use the version already stored by
                    // ParseVCardVersion, which is why VcpParseVCard runs the version pass first.
                    // ParseValueA fills propValue and returns the value type that ClearValue later
                    // uses to pick the member to release.
                    VcpParser.VcpValueType valueType = VcpValuesParser.ParseValueA(propType,
                            encoding,
                            valLocation,
                            valuePos,
                            cont,
                            propValue,
                            dm.GetVCardVersion());

                    // check if charset parameter available
                    Databyte byteset = VcpParametersParser.GetParameterValueA(
                            paramsBegin,
                            paramsEnd,
                            VcpVCardAttributesPrivate.ParameterTypes.ParamTypeByteset,
                            cont);

                    // check if language parameter available
                    Databyte language = VcpParametersParser.GetParameterValueA(
                            paramsBegin,
                            paramsEnd,
                            VcpVCardAttributesPrivate.ParameterTypes.ParamTypeLanguage,
                            cont);

                    VcpParser.VcpQualifierFlag qualifiers = VcpValueQualifiersParser.ParseVcpValueQualifiers(propType,
                            paramsBegin,
                            paramsEnd,
                            cont,
                            dm.GetVCardVersion());
                    // Everything gathered above for this line is passed in one call, so the
                    // charset and language stay paired with this property's value and qualifiers.
                    dm.VerifyAndAppendToPropertiesListA(propType,
                            qualifiers,
                            valueType,
                            propValue,
                            byteset,
                            language);
                }
            }
        }

    }

    private boolean Version30OrGreater(int versionNumberStartPos, StringContainer cont) {
        // Looks only at the first one or two bytes of the version value: a leading digit of 3 or
        // more, or two leading digits, counts as 3.0 or later. Examples: "2.1" gives '2' < 3
        // followed by '.', which is not a digit, so false; "3.0" gives true; "10" starts with '1',
        // but the second digit makes it true; a non-digit first byte returns false.
        boolean before30 = true;

        byte versionCh1 = VcpStringUtils.ChAt(cont, versionNumberStartPos);

        if (VcpStringUtils.IsNumber(versionCh1)) {
            byte versionCh2 = VcpStringUtils.ChAt(cont, versionNumberStartPos + 1);

            // '0'
            before30 = versionCh1 - 48 < 3;

            // two-digit major version
            if (before30 && VcpStringUtils.IsNumber(versionCh2)) {
                before30 = false;
            }
        }

        return !before30;
    }

    private void ParseVCardVersion(int startPos, StringContainer cont) {
        // Walks line starts from startPos until a line begins directly with the version word
        // followed by ':'. A version word without ':' is passed over, and a grouped version line
        // is not recognised. With no such line before a border or the end, or a startPos of -1,
        // the version stays 2.1.
        VcpParser.VcpVCardVersion version = VcpParser.VcpVCardVersion.VcpVCardVersion21;
        int pos = startPos;

        while (pos != -1) {
            // check is begining of current tag equal to some known property name
            boolean equal = VcpStringUtils.CheckSubstringAtPos(pos, cont,
                    VcpVCardAttributes._contentG[VcpVCardAttributesPrivate.Content.ContentVersion.toInt()]);

            if (equal) {
                // go to next byteacter
                int versionSize = VcpStringUtils.StrSize(
                        VcpVCardAttributes._contentG[VcpVCardAttributesPrivate.Content.ContentVersion.toInt()]);

                // ':'
                int versionValuePos = MoveToPrintableAfterDelimiter(pos + versionSize, cont, (byte) 58);

                // parse version number
                if (versionValuePos != -1) {
                    if (Version30OrGreater(versionValuePos, cont)) {
                        version = VcpParser.VcpVCardVersion.VcpVCardVersion30;
                    } else {
                        version = VcpParser.VcpVCardVersion.VcpVCardVersion21;
                    }

                    break;
                }
            }

            pos = MoveToNextProperty(pos, cont);
        }

        // set vCard version to data management object
        _vcpDataManagement.SetVcpVCardVersion(version);
    }

    /**
     * Parse VCard properties
     *
     * @param startPos starting point
     * @param cont VCard as a string
     * @param dm data management
     */
    private void ParsePropertiesA(int startPos,
            StringContainer cont,
            VcpDataManagement dm) {
        int pos = startPos;

        // The first iteration parses the line at startPos itself, then each following line until
        // MoveToNextProperty returns -1. A line whose group prefix ends badly is skipped, and the
        // loop advances from the line start, because only the next newline matters.
        while (pos != -1) {
            int propertyStatrtPos = SkipGroup(pos, cont);

            if (propertyStatrtPos != -1) {
                ParsePropertyA(propertyStatrtPos, cont, dm);
            }
            pos = MoveToNextProperty(pos, cont);
        }
    }

    /**
     * Initialize the vcard container object
     *
     * @param vCard pointer to vCard container. If vCard is NULL function will
     * create it inside and return as result
     * @return the initialized vCard container
     */
    public static VcpParser.VcpVCard VcpInitVCard(VcpParser.VcpVCard vCard) {

        // A container passed in is reset in place, and its old property list is unlinked, not
        // cleared.
        VcpParser.VcpVCard localVCard = vCard;

        if (localVCard == null) {
            localVCard = new VcpParser.VcpVCard();
        }

        // init vcard object
        localVCard.FirstProperty = null;
        localVCard.Stamp = 0;

        return localVCard;
    }

    /**
     * Returns a two-element array: index 0 holds the VcpResult and index 1 the VcpVCard. The
     * result is VcpResultInvArg for null data or a negative length (zero is accepted),
     * VcpResultFailed when no beginning border is found, and VcpResultSuccess otherwise, in which
     * case Stamp goes from 0 to 1.
     */
    public Object[] VcpParseVCard(Databyte data, int dataLength) {

        VcpParser.VcpResult res = VcpParser.VcpResult.VcpResultFailed;
        StringContainer container = new StringContainer();
        Object[] toReturn = new Object[2];

        VcpParser.VcpVCard vCard = VcpInitVCard(null);
        // Reset here because the version passes below are skipped when no header is found, so a
        // version from an earlier call on this parser would otherwise remain.
        _vcpDataManagement.SetVcpVCardVersion(VcpParser.VcpVCardVersion.VcpVCardVersion21);

        // check is buffer correct
        if (data != null && dataLength > -1) {
            // init string container
            VcpStringUtils.InitStringContainerA(data, dataLength, container);

            // find vcard header
            int headerEnd = ParseVCardHeader(container);

            // FirstProperty below is read from the data management object whether or not a header
            // was found.
            if (headerEnd != -1) {
                // correct vCard found and parsed, lets proceed with data analyse
                int newLinePos = MoveToNewLine(headerEnd, container);

                // get version if any
                ParseVCardVersion(newLinePos, container);

                // parse properties in current vCard
                ParsePropertiesA(newLinePos, container, _vcpDataManagement);

                // increase stamp
                vCard.Stamp++;
                res = VcpParser.VcpResult.VcpResultSuccess;
            }

            // copy first property
            vCard.FirstProperty = _vcpDataManagement.GetFirstProperty();
        } else {
            res = VcpParser.VcpResult.VcpResultInvArg;
        }

        toReturn[0] = res;
        toReturn[1] = vCard;

        return toReturn;

    }

    private static void FreeCompoundText(VcpParser.VcpCompoundText compoundText) {
        // compoundText must not be null, since its field is cleared through it.
        compoundText.Fields = null;
    }

    private static void FreeMultipleText(VcpParser.VcpMultipleText multipleText) {
        // Clears each of the first PartsCount parts before dropping the array, so PartsCount must
        // not exceed the array length.
        for (int i = 0; i < multipleText.PartsCount; i++) {
            FreeCompoundText(multipleText.Parts[i]);
        }

        multipleText.Parts = null;
    }

    public static void ClearValue(VcpParser.VcpValueType valueType, VcpParser.VcpValue value) {
        // Releases only the member that valueType marks as in use; the other members are left as
        // they are, and an unlisted type does nothing.
        switch (valueType) {
            case VcpValueTypeSingleText:
                value.setSingleText((Databyte) null);
                break;
            case VcpValueTypeCompoundText:
                FreeCompoundText(value.CompoundText);
                break;
            case VcpValueTypeMultipleText:
                FreeMultipleText(value.MultipleText);
                break;
            case VcpValueTypeUrl:
                value.setUrl((Databyte) null);
                break;
            case VcpValueTypeBinary:
                // Data is cleared only when a Binary object is present.
                if (value.Binary != null) {
                    value.Binary.Data = null;
                }
                break;
            default:
                break;
        }
    }

    public static void VcpFreeProperty(VcpParser.VcpProperty prop) {
        // Clears the value and drops charset and language but keeps NextProp, so a list can still
        // be walked after each node is freed.
        if (prop != null) {
            ClearValue(prop.ValueType, prop.Value);

            prop.CharSet = null;
            prop.Language = null;
        }
    }

    void VcpClearVCard(VcpParser.VcpVCard vCard) {
        if (vCard != null) {
            VcpParser.VcpProperty nextProp;
            // The next link is read before each node is freed; after the walk the container is
            // back in the state VcpInitVCard gives it.
            for (VcpParser.VcpProperty prop = vCard.FirstProperty; prop != null; prop = nextProp) {
                nextProp = prop.NextProp;
                VcpFreeProperty(prop);
            }
            vCard.FirstProperty = null;
            vCard.Stamp = 0;
        }
    }

    public Databyte VcpCreateString(Databyte src, int srcLength) {
        Databyte createdString;

        // A null src asks CreateStringA for a new string of srcLength bytes; otherwise srcLength
        // bytes of src go through StrCpyA.
        if (src == null) {
            createdString = VcpStringUtils.CreateStringA(srcLength);
        } else {
            createdString = VcpStringUtils.StrCpyA(src, srcLength);
        }

        return createdString;
    }

    public void VcpFreeString(Databyte str) {
    }

    public Databyte VcpCreateBuffer(Databyte data, int dataSize) {
        // The buffer always has dataSize bytes; when data is given, its first dataSize bytes are
        // copied in, so data must hold at least that many, and a null data simply returns the new
        // buffer.
        Databyte buffer = new Databyte(dataSize);

        if (data != null) {
            for (int i = 0; i < dataSize; i++) {
                buffer.setAt(i, data.getAt(i));
            }

            return buffer;
        } else {
            return buffer;
        }
    }

    public static int VcpRevision() {
        return 1;
    }

}
