/*
 * Serializes a parsed vCard object graph into vCard 2.1 or 3.0 text held in a StringContainer.
 * VcpAssemblyVCard writes the begin border, the version line, each property from the linked list,
 * and then the end border. For each ordinary property, WritePropertyA renders the value into a
 * scratch container and checks it for line feeds before it builds the parameter list, because the
 * ENCODING parameter depends on that check. BDAY does not take this path: it is reparsed and
 * rewritten as a normalized date. The version argument is passed through nearly every helper and
 * switches escaping, encoding names and which parameters appear.
 */
package com.garvofen.vcp;

class VcpVCardWriter {
	/**
	 * Accepts a mask with at least one bit set and no bit at or above the qualifier count. With a
	 * count of 4, masks 1 through 15 pass, while 0 or 16 fail and cause the TYPE parameter to be
	 * omitted.
	 */
	private static boolean IsQualifiersMaskValid(int qualifiersMask) {
		return (qualifiersMask > 0 && qualifiersMask < (1 << VcpParser.VcpQualifierType.VcpQualifierTypesCount.toInt()));
	}
	/**
	 * A value counts as formatted when it contains a line feed byte anywhere, and that result
	 * later selects quoted-printable or vCard 3.0 formatted-text encoding.
	 */
	private static boolean HasFormattedText(StringContainer valueStr) {
		return VcpStringUtils.VcpFindbyte(valueStr, (byte)0xA, 0, false) != -1;
	}
	/**
	 * Every qualifier name is followed by a comma, so the caller must strip the last one after its
	 * loop.
	 */
	private static void AppendQualifierA(VcpParser.VcpQualifierType qualifier, StringContainer mem) {
		VcpStringUtils.AppendStringA(VcpVCardAttributes._qualifiersG[qualifier.toInt()], mem);
		VcpStringUtils.AppendbyteA((byte)',', mem);
	}
	/**
	 * Writes NAME=value without a leading separator; WriteParametersA supplies the semicolon.
	 */
	private static void AppendParameterA(VcpVCardAttributesPrivate.ParameterTypes paramType, Databyte paramValue, StringContainer cont) {
		VcpStringUtils.AppendStringA(VcpVCardAttributes._paramsTypesG[paramType.toInt()], cont);
		VcpStringUtils.AppendbyteA((byte)'=', cont);
		VcpStringUtils.AppendStringA(paramValue, cont);
	}
	private static void WriteQualifiersA(VcpParser.VcpQualifierFlag flags, StringContainer cont) {
		Databyte temp;
		temp = new Databyte(0);
		// An empty value yields just the TYPE name and '=', and the qualifier names are appended
		// directly after it.
		AppendParameterA(VcpVCardAttributesPrivate.ParameterTypes.ParamTypeType, temp, cont);
		for (int qualifier = 0; qualifier < VcpParser.VcpQualifierType.VcpQualifierTypesCount.toInt(); qualifier++) {
			// Bit i selects qualifier i, so a mask of 5 writes the names of qualifiers 0 and 2 in
			// ascending order, comma-separated once the trailing comma is removed.
			int currFlag = (1 << qualifier);
			if ((flags.toInt() & currFlag) != 0) {
				AppendQualifierA(VcpParser.VcpQualifierType.fromInt(qualifier), cont);
			}
		}
		// drop the trailing separator
		VcpStringUtils.RemovebytesAt(cont.Size - 1, 1, cont);
	}
	/**
	 * Emits the prepared parameters in the fixed order of the parameter enum, each preceded by
	 * ';', whatever order WritePropertyA filled the slots in; null slots are skipped.
	 */
	private static void WriteParametersA(Databyte[] paramsList, StringContainer cont) {
		for (int i = 0; i < VcpVCardAttributesPrivate.ParameterTypes.ParamTypeEnd.toInt(); i++) {
			if (paramsList[i] != null) {
				VcpStringUtils.AppendbyteA((byte)';', cont);
				VcpStringUtils.AppendStringA(paramsList[i], cont);
				paramsList[i] = null;
			}
		}
	}
	/**
	 * Prefixes every backslash, semicolon and comma at or after startPos with a backslash, and
	 * leaves text before startPos alone. Backslashes are handled first, so the backslashes
	 * inserted for ';' and ',' in later passes are not doubled.
	 */
	private static void AddBackslashToEscapebyteacterA(int startPos, StringContainer cont) {
		byte[] escapebytes = {(byte)'\\',(byte)';',(byte)','};
		for(byte escapeByte : escapebytes) {
			int pos = startPos;
			while (true) {
				pos = VcpStringUtils.VcpFindbyte(cont, escapeByte, pos, false);
				if (pos == -1) 
					break;
				VcpStringUtils.InsertbyteA(pos, (byte)'\\', cont);
				// Steps over the inserted backslash and the escaped byte so the same byte is not
				// found again. "a;b" becomes "a\;b", and the search resumes after the ';'.
				pos += 2;
			}
		}
	}
	/**
	 * Records the starting offset so escaping touches only the newly appended text, not earlier
	 * fields or separators already in the container.
	 */
	private static void FormSingleTextValueA(Databyte singleText, boolean addBackslashToEscapebyte, StringContainer value) {
		int insertedFieldPos = value.Size;
		VcpStringUtils.AppendStringA(singleText, value);
		if (addBackslashToEscapebyte)
			AddBackslashToEscapebyteacterA(insertedFieldPos, value);
	}
	/**
	 * Returns -1 when every field is null, so the loop in FormCompoundTextValueA writes nothing.
	 */
	private static int GetLastNonemptyFieldIndex(VcpParser.VcpCompoundText compoundText) {
		int lastNonemptyFieldIndex = -1;
		for (int i = 0; i < compoundText.FieldsCount; i++) {
			if (compoundText.Fields[i] != null) {
				lastNonemptyFieldIndex = i;
			}
		}
		return lastNonemptyFieldIndex;
	}
	/**
	 * Writes fields 0 through the last non-null one, each escaped and followed by the delimiter,
	 * then removes the final delimiter. No delimiters are emitted for trailing null fields, so
	 * fields [A, B, null] with ';' give "A;B".
	 */
	private static void FormCompoundTextValueA(byte delimiter, VcpParser.VcpCompoundText compoundText, StringContainer value) {
		int lastNonemptyFieldIndex = GetLastNonemptyFieldIndex(compoundText);
		for (int i = 0; i <= lastNonemptyFieldIndex; i++) {
			FormSingleTextValueA(compoundText.Fields[i], true, value);
			VcpStringUtils.AppendbyteA(delimiter, value);
		}
		if (lastNonemptyFieldIndex >= 0) {
			VcpStringUtils.RemovebytesAt(value.Size - 1, 1, value);
		}
	}
	private static int GetLastNonemptyPartIndex(VcpParser.VcpMultipleText multipleText) {
		int lastNonemptyPartIndex = -1;
		for (int i = 0; i < multipleText.PartsCount; i++) {
			VcpParser.VcpCompoundText compoundText = multipleText.Parts[i];
			if (compoundText.FieldsCount != 0) {
				lastNonemptyPartIndex = i;
			}
		}
		return lastNonemptyPartIndex;
	}
	/**
	 * Each part is a compound text whose fields are joined by ',', and the parts are joined by
	 * ';'. Parts after the last one with a nonzero field count are omitted. Two parts with fields
	 * [x, y] and [z] produce "x,y;z" after the trailing ';' is removed.
	 */
	static void FormMultipleTextValueA(VcpParser.VcpMultipleText multipleText, StringContainer value) {
		int lastNonemptyPartIndex = GetLastNonemptyPartIndex(multipleText);
		for (int i = 0; i <= lastNonemptyPartIndex; i++) {
			FormCompoundTextValueA((byte)',', multipleText.Parts[i], value);
			VcpStringUtils.AppendbyteA((byte)';', value);
		}
		VcpStringUtils.RemovebytesAt(value.Size - 1, 1, value);
	}
	/**
	 * Renders only the property value, not its name or parameters, into formedValue; value types
	 * not handled by the switch leave it unchanged.
	 */
	private static void FormValueStringA(VcpParser.VcpProperty prop, StringContainer formedValue, VcpParser.VcpVCardVersion vcardVersion) {
		VcpParser.VcpValue propValue = prop.Value;
		switch (prop.ValueType) {
		case VcpValueTypeSingleText:
		case VcpValueTypeUrl:
		{
			Databyte temp;
			temp = propValue.getSingleText();
			// Backslash, semicolon and comma are escaped in single-text and URL values only for
			// vCard 3.0; for 2.1 the text is copied as is. Compound and multiple text are always
			// escaped through FormSingleTextValueA.
			FormSingleTextValueA(temp, vcardVersion == VcpParser.VcpVCardVersion.VcpVCardVersion30, formedValue);
			propValue.setSingleText(temp);
			break;
		}
		case VcpValueTypeCompoundText:
			FormCompoundTextValueA((byte)';', propValue.CompoundText, formedValue);
			break;
		case VcpValueTypeMultipleText:
			FormMultipleTextValueA(propValue.MultipleText, formedValue);
			break;
		case VcpValueTypeBinary:
			// Binary data becomes Base64 text here, and FormEncodingA later announces it with the
			// matching ENCODING parameter.
			VcpBase64Encoder.EncodeToBase64A(propValue.Binary.Data, propValue.Binary.DataSize, formedValue);
			break;
		default:
			break;
		}
	}
	/**
	 * Called only for values that contain a line feed. Version 3.0 uses its formatted-text
	 * encoding and any other version uses quoted-printable, which matches the parameter chosen in
	 * FormEncodingA.
	 */
	private static void EncodeTextValueA(StringContainer cont, VcpParser.VcpVCardVersion vcardVersion) {
		if (vcardVersion == VcpParser.VcpVCardVersion.VcpVCardVersion30)
			VcpVCard30FormattedTextEncoder.EncodeToVCard30FormattedTextA(cont);
		else
			VcpQuotedPrintableEncoder.EncodeToQuotedPrintableA(cont);
	}
	private static void AppendCrlfA(StringContainer cont) {
		Databyte temp = new Databyte("\r\n");
		VcpStringUtils.AppendStringA(temp, cont);
	}
	/**
	 * Encodes valStr in place before appending it, then drops valStr's string; the scratch
	 * container belongs to a single WritePropertyA call.
	 */
	private static void WritePropertyValueA(boolean hasFormattedText, StringContainer valStr, StringContainer cont, VcpParser.VcpVCardVersion vcardVersion) {
		if (hasFormattedText) {
			EncodeTextValueA(valStr, vcardVersion);
			VcpStringUtils.AppendStringA(valStr.StrPtr, cont);
		}
		else {
			VcpStringUtils.AppendStringA(valStr.StrPtr, cont);
		}
		valStr.StrPtr = null;
	}
	/**
	 * Produces at most one ENCODING parameter. Text with a line feed under 2.1 takes precedence
	 * over binary, and formatted text under 3.0 gets no ENCODING parameter at all.
	 */
	private static Databyte FormEncodingA(boolean hasFormattedText, VcpParser.VcpProperty prop, VcpParser.VcpVCardVersion vcardVersion) {
		StringContainer encodingStr = new StringContainer();
		if (hasFormattedText && vcardVersion == VcpParser.VcpVCardVersion.VcpVCardVersion21) {
			Databyte temp = new Databyte("QUOTED-PRINTABLE");
			AppendParameterA(VcpVCardAttributesPrivate.ParameterTypes.ParamTypeEncoding, temp, encodingStr);
		}
		else if (prop.ValueType == VcpParser.VcpValueType.VcpValueTypeBinary) {
			// Base64 is named "B" for vCard 3.0 and "BASE64" for 2.1.
			Databyte encodingName =  new Databyte((vcardVersion == VcpParser.VcpVCardVersion.VcpVCardVersion30) ? "B" : "BASE64");
			AppendParameterA(VcpVCardAttributesPrivate.ParameterTypes.ParamTypeEncoding, encodingName, encodingStr);
		}
		return encodingStr.StrPtr;
	}
	/**
	 * Produces the TYPE parameter only when the qualifier mask passes IsQualifiersMaskValid.
	 */
	private static Databyte FormQualifiersA(VcpParser.VcpProperty prop) {
		StringContainer qualifiersStr = new StringContainer();
		boolean isQualifiersValid = IsQualifiersMaskValid(prop.QualifiersMask.toInt());
		if (isQualifiersValid)
			WriteQualifiersA(prop.QualifiersMask, qualifiersStr);
		return qualifiersStr.StrPtr;
	}
	/**
	 * URL-typed values get a VALUE parameter, spelled "URI" in 3.0 and "URL" in 2.1.
	 */
	private static Databyte FormLocationA(VcpParser.VcpProperty prop, VcpParser.VcpVCardVersion vcardVersion) {
		StringContainer locationStr = new StringContainer();
		if (prop.ValueType == VcpParser.VcpValueType.VcpValueTypeUrl) {
			Databyte databyte = (vcardVersion == VcpParser.VcpVCardVersion.VcpVCardVersion30) ? new Databyte("URI") : new Databyte("URL");
			AppendParameterA(VcpVCardAttributesPrivate.ParameterTypes.ParamTypeValueLocation, databyte, locationStr);
		}
		return locationStr.StrPtr;
	}
	/**
	 * Adds the language parameter only when prop.Language is set.
	 */
	private static Databyte FormLanguageA(VcpParser.VcpProperty prop) {
		StringContainer languageStr = new StringContainer();
		if (prop.Language != null)
			AppendParameterA(VcpVCardAttributesPrivate.ParameterTypes.ParamTypeLanguage, prop.Language, languageStr);
		return languageStr.StrPtr;
	}
	private static Databyte FormbytesetA(VcpParser.VcpProperty prop, VcpParser.VcpVCardVersion vcardVersion) {
		StringContainer bytesetStr = new StringContainer();
		// the charset parameter is written for vCard 2.1 only
		if (prop.CharSet != null && vcardVersion == VcpParser.VcpVCardVersion.VcpVCardVersion21)
			AppendParameterA(VcpVCardAttributesPrivate.ParameterTypes.ParamTypeByteset, prop.CharSet, bytesetStr);
		return bytesetStr.StrPtr;
	}
	/**
	 * Writes one content line: the name, the parameters, ':', the value and CRLF. Each Form helper
	 * builds one parameter string and stores it in its parameter type's slot, so WriteParametersA
	 * can emit the parameters in enum order.
	 */
	private static void WritePropertyA(VcpParser.VcpProperty prop, StringContainer cont, VcpParser.VcpVCardVersion vcardVersion) {
		Databyte[] paramsList = new Databyte[VcpVCardAttributesPrivate.ParameterTypes.ParamTypeEnd.toInt()];

		StringContainer valueStr = new StringContainer();
		// The value is rendered first because hasFormattedText, computed from the rendered bytes,
		// decides the ENCODING parameter and whether the value is re-encoded.
		FormValueStringA(prop, valueStr, vcardVersion);

		boolean hasFormattedText = HasFormattedText(valueStr);
		
		paramsList[VcpVCardAttributesPrivate.ParameterTypes.ParamTypeEncoding.toInt()] = FormEncodingA(hasFormattedText, prop, vcardVersion);
		paramsList[VcpVCardAttributesPrivate.ParameterTypes.ParamTypeType.toInt()] = FormQualifiersA(prop);
		paramsList[VcpVCardAttributesPrivate.ParameterTypes.ParamTypeValueLocation.toInt()] = FormLocationA(prop, vcardVersion);
		paramsList[VcpVCardAttributesPrivate.ParameterTypes.ParamTypeLanguage.toInt()] = FormLanguageA(prop);
		paramsList[VcpVCardAttributesPrivate.ParameterTypes.ParamTypeByteset.toInt()] = FormbytesetA(prop, vcardVersion);

		VcpStringUtils.AppendStringA(VcpVCardAttributes._vCardPropertiesG[prop.PropType.toInt()], cont);
		
		WriteParametersA(paramsList, cont);
		VcpStringUtils.AppendbyteA((byte)':', cont);
		WritePropertyValueA(hasFormattedText, valueStr, cont, vcardVersion);
		AppendCrlfA(cont);
		// Binary values get a second CRLF, which leaves an empty line after the Base64 block.
		if (prop.ValueType == VcpParser.VcpValueType.VcpValueTypeBinary)
			AppendCrlfA(cont);
	}
	/**
	 * Left-pads with '0' one byte at a time until the length reaches size. Longer strings are left
	 * as they are, so 12345 with size 4 stays "12345".
	 */
	private static void PrependByZerosA(int size, StringContainer cont) {
		while (cont.Size < size)
			VcpStringUtils.InsertbyteA(0, (byte)'0', cont);
	}
	private static void AppendTimePartA(int timeVal, int partSize, StringContainer cont) {
		// An unset component (-1) is written as zero, so a missing minute becomes "00".
		int i = (timeVal != -1) ? timeVal : 0;
		StringContainer convertedVal = new StringContainer();
		VcpStringUtils.UIntToDecStrA(i, convertedVal);
		PrependByZerosA(partSize, convertedVal);
		VcpStringUtils.AppendStringA(convertedVal.StrPtr, cont);
		convertedVal.StrPtr = null;
	}
	/**
	 * Writes the year, then the month and the day only while each earlier part is set, giving
	 * YYYY, YYYY-MM or YYYY-MM-DD; an unset year writes nothing. Year 987 becomes "0987".
	 */
	private static void WriteDateA(VcpParser.VcpDateTime dateTime, StringContainer cont) {
		if (dateTime.Year != -1) {
			AppendTimePartA(dateTime.Year, 4, cont);
			if (dateTime.Month != -1) {
				VcpStringUtils.AppendbyteA((byte)'-', cont);
				AppendTimePartA(dateTime.Month, 2, cont);
				if (dateTime.Day != -1) {
					VcpStringUtils.AppendbyteA((byte)'-', cont);
					AppendTimePartA(dateTime.Day, 2, cont);
				}
			}
		}
	}
	/**
	 * Only Hour is checked. An unset minute or second falls back to 00 through AppendTimePartA,
	 * and the trailing 'Z' marks UTC.
	 */
	private static void WriteUtcTimeA(VcpParser.VcpDateTime dateTime, StringContainer cont) {
		if (dateTime.Hour != -1) {
			VcpStringUtils.AppendbyteA((byte)'T', cont);
			AppendTimePartA(dateTime.Hour, 2, cont);
			VcpStringUtils.AppendbyteA((byte)':', cont);
			AppendTimePartA(dateTime.Minute, 2, cont);
			VcpStringUtils.AppendbyteA((byte)':', cont);
			AppendTimePartA(dateTime.Second, 2, cont);
			VcpStringUtils.AppendbyteA((byte)'Z', cont);
		}
	}
	private static void WriteDateTimeA(VcpParser.VcpDateTime dateTime, boolean includeTime, StringContainer cont) {
		WriteDateA(dateTime, cont);
		// The time is appended only after a complete date, so a value with no day never gets a 'T'
		// part.
		if (includeTime && dateTime.Year != -1 && dateTime.Month != -1 && dateTime.Day != -1)
			WriteUtcTimeA(dateTime, cont);
	}
	/**
	 * Reparses BDAY from its single-text value and rewrites it as a normalized date, keeping the
	 * time part only for vCard 3.0. When parsing fails, the property is omitted from the output.
	 */
	private static void WriteBdayPropertyA(VcpParser.VcpProperty prop, StringContainer cont, VcpParser.VcpVCardVersion  vcardVersion) {
		VcpParser.VcpDateTime dateTime = new VcpParser.VcpDateTime();

		Databyte temp = prop.Value.getSingleText();
		VcpParser.VcpResult res = VcpDateTimeParser.VcpParseDateTime(temp, dateTime);
		prop.Value.setSingleText(temp);

		if (res == VcpParser.VcpResult.VcpResultSuccess) {
			boolean includeTime = (vcardVersion == VcpParser.VcpVCardVersion.VcpVCardVersion30);
			VcpStringUtils.AppendStringA(VcpVCardAttributes._vCardPropertiesG[VcpParser.VcpPropertyType.VcpPropertyTypeBday.toInt()], cont);
			VcpStringUtils.AppendbyteA((byte)':', cont);
			WriteDateTimeA(dateTime, includeTime, cont);
			AppendCrlfA(cont);
		}
	}
	/**
	 * Walks the property list through NextProp in stored order. Properties whose type is outside
	 * the enum range are skipped, and so is AGENT under 2.1.
	 */
	private static void WritePropertiesA(VcpParser.VcpVCard vCard, StringContainer cont, VcpParser.VcpVCardVersion  vcardVersion) {
		VcpParser.VcpProperty prop = vCard.FirstProperty;
		while (prop != null) {
			boolean isValidName = prop.PropType.toInt() >= 0 && prop.PropType.toInt() < VcpParser.VcpPropertyType.VcpPropertyTypesCount.toInt();
			
			// AGENT is skipped for vCard 2.1; BDAY is written in its own date format
			if (isValidName && !(prop.PropType == VcpParser.VcpPropertyType.VcpPropertyTypeAgent && vcardVersion == VcpParser.VcpVCardVersion.VcpVCardVersion21) &&
				prop.PropType != VcpParser.VcpPropertyType.VcpPropertyTypeBday)
				WritePropertyA(prop, cont, vcardVersion);
			else if (prop.PropType == VcpParser.VcpPropertyType.VcpPropertyTypeBday)
				WriteBdayPropertyA(prop, cont, vcardVersion);
			prop = prop.NextProp;
		}
	}
	/**
	 * Writes a line made of the given content marker, ':' and the vCard content name, followed by
	 * CRLF; it is used with the beginning and ending markers to frame the card.
	 */
	private static void WriteVCardBorderA(VcpVCardAttributesPrivate.Content content, StringContainer cont) {
		VcpStringUtils.AppendStringA(VcpVCardAttributes._contentG[content.toInt()], cont);
		VcpStringUtils.AppendbyteA((byte)':', cont);
		VcpStringUtils.AppendStringA(VcpVCardAttributes._contentG[VcpVCardAttributesPrivate.Content.ContentVCard.toInt()], cont);
		AppendCrlfA(cont);
	}
	/**
	 * Any version other than 2.1 is labelled "3.0"; VcpAssemblyVCard passes only the two supported
	 * versions.
	 */
	private static void WriteVersionA(StringContainer cont, VcpParser.VcpVCardVersion vcardVersion) {
		Databyte versionStr = new Databyte((vcardVersion == VcpParser.VcpVCardVersion.VcpVCardVersion21) ? "2.1" : "3.0");
		VcpStringUtils.AppendStringA(VcpVCardAttributes._contentG[VcpVCardAttributesPrivate.Content.ContentVersion.toInt()], cont);
		VcpStringUtils.AppendbyteA((byte)':', cont);
		VcpStringUtils.AppendStringA(versionStr, cont);
		AppendCrlfA(cont);
	}
	/**
	 * The result goes into vCardString[0], so the caller passes a one-element array as an out
	 * parameter. Returns VcpResultInvArg and leaves the array untouched when the card or the array
	 * is missing or the version is neither 2.1 nor 3.0.
	 */
	public static VcpParser.VcpResult VcpAssemblyVCard(VcpParser.VcpVCard vCard, VcpParser.VcpVCardVersion version, Databyte[] vCardString) {
		StringContainer cont = new StringContainer();
		VcpParser.VcpResult res = VcpParser.VcpResult.VcpResultInvArg;

		boolean isArgsValid = (vCard != null &&
								vCardString != null && vCardString.length > 0 &&
								((version == VcpParser.VcpVCardVersion.VcpVCardVersion21) || (version == VcpParser.VcpVCardVersion.VcpVCardVersion30)) );
		if (isArgsValid) {
			WriteVCardBorderA(VcpVCardAttributesPrivate.Content.ContentBegining, cont);
			WriteVersionA(cont, version);
			WritePropertiesA(vCard, cont, version);
			WriteVCardBorderA(VcpVCardAttributesPrivate.Content.ContentEnding, cont);
			vCardString[0] = cont.StrPtr;
			res = VcpParser.VcpResult.VcpResultSuccess;
		}
		return res;
	}
	/**
	 * Checks the component ranges with VcpDateTimeParser.CheckDateTimeRanges and reports
	 * VcpResultFailed if they fail; otherwise it formats the date with the time part included
	 * into dateTimeString[0].
	 */
	public VcpParser.VcpResult VcpAssemblyDateTime(VcpParser.VcpDateTime dateTime, Databyte[] dateTimeString) {
		StringContainer cont = new StringContainer();
		VcpParser.VcpResult result;
		if (dateTime == null || dateTimeString == null)
			result = VcpParser.VcpResult.VcpResultInvArg;
		else {
			VcpParser.VcpDateTime verifiedDateTime = dateTime;
			if (!VcpDateTimeParser.CheckDateTimeRanges(verifiedDateTime)) {
				result = VcpParser.VcpResult.VcpResultFailed;
			}
			else {
				WriteDateTimeA(verifiedDateTime, true, cont);
				dateTimeString[0] = cont.StrPtr;
				result = VcpParser.VcpResult.VcpResultSuccess;
			}
		}
		return result;
	}
}
