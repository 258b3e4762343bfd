/*
 * Turns the raw value text of one vCard property line into a structured VcpValue. ParseValueA is
 * the entry point: it normalizes the value to find where it ends, asks VcpDataManagement which
 * private value type the property has, and sends the range to the matching parser. Text parsers
 * first decode the range with DecodeStringA, then split it on ';' and sometimes ',', unescape the
 * pieces and pad or trim them to the fixed count for that kind. They write their results into the
 * MultipleText, CompoundText, Binary or single-text members of the shared VcpValue.
 */
package com.garvofen.vcp;

import com.garvofen.vcp.VcpDataManagement.PrivateValueType;
import com.garvofen.vcp.VcpParser.VcpAddrCompoundIndex;
import com.garvofen.vcp.VcpParser.VcpBinary;
import com.garvofen.vcp.VcpParser.VcpCompoundText;
import com.garvofen.vcp.VcpParser.VcpNCompoundIndex;
import com.garvofen.vcp.VcpParser.VcpOrgCompoundIndex;
import com.garvofen.vcp.VcpParser.VcpPropertyType;
import com.garvofen.vcp.VcpParser.VcpVCardVersion;
import com.garvofen.vcp.VcpParser.VcpValue;
import com.garvofen.vcp.VcpParser.VcpValueType;
import com.garvofen.vcp.VcpVCardAttributesPrivate.ValueEncoding;
import com.garvofen.vcp.VcpVCardAttributesPrivate.ValueLocation;

class VcpValuesParser
	{
	
	// Removes the backslash at pos; an escaped backslash followed by ';' or ',' loses its second backslash too
	private static int ProcessBackslash(int pos, StringContainer cont)
		{
		// Both lookahead bytes are read before the removal below shifts the buffer, so they still
		// describe the original text.
		byte nextCh = VcpStringUtils.ChAt(cont, pos + 1);
		byte nextNearestCh = VcpStringUtils.ChAt(cont, pos + 2);
		VcpStringUtils.RemovebytesAt(pos, 1 ,cont);
		
		if(nextCh == '\\')
			{
			if(nextNearestCh == ';' || nextNearestCh == ',')
			VcpStringUtils.RemovebytesAt(pos,1,cont);
			
			// Steps past the byte that was kept, so the next search starts after it. For "a\\;b",
			// removing two bytes at 1 leaves "a;b" and the search resumes at 'b'. When the next
			// byte is not a backslash, pos stays put; it now holds that byte, for example ';' from
			// "\;".
			pos++;
			}
		
		return pos;
		}
	
	/**
	 * Edits the field in place, removing escape backslashes one at a time until no backslash
	 * remains after the search position.
	 */
	private static void Unescape(Databyte field)
		{
		StringContainer cont = new StringContainer();
		int pos = 0;
		cont.StrPtr = field;
		cont.Size = VcpStringUtils.StrSize(cont.StrPtr);
	
		while (true)
			{
			// Each search starts at the position ProcessBackslash returned, so a literal backslash
			// produced by "\\" is not read again as an escape.
			pos = VcpStringUtils.VcpFindbyte(cont, (byte) '\\', pos, false);

			if (pos == -1)
				{
				break;
				}
			pos = ProcessBackslash(pos, cont);
			}
		}
	
	/**
	 * A null array is ignored; otherwise only the first fieldsCount entries are unescaped.
	 */
	private static void RemoveEscapeSequences(Databyte[] fields, int fieldsCount)
		{
		if (fields != null)
			{
			for (int i =0 ; i < fieldsCount; i++)
				{
				Unescape(fields[i]);
				}
			}
		else
			{
			return;
			}
		}
	
	/**
	 * Builds an empty part with one null slot and a count of zero, used wherever a part is missing
	 * or could not be split.
	 */
	private static VcpCompoundText InitCompoundText_A()
		{
		VcpCompoundText compText = new VcpCompoundText();
	
	    compText.Fields = new Databyte[1];
		compText.Fields[0] = null;
	
		compText.FieldsCount = 0;
	
		return compText;
		}
	
	/**
	 * partsList must already hold one object per name part. Each non-null part is split on ','
	 * into fields and unescaped. Null parts, including those cleared by RemoveRedundantParts, and
	 * failed splits are replaced with an empty part.
	 */
	private static void SplitNamePartsFieldsA(int namePartsCount, Databyte[] nameParts ,VcpCompoundText[] partsList)
		{
		for(int i = 0; i < namePartsCount; i++)
			{
			if(nameParts[i] != null)
				{
				int fieldsCountHolder[] = new int[1];
				Databyte[] fields = VcpSplit.SplitA(nameParts[i], (byte)',', VcpSplit.SplitBehaviorFlags.SplitterSkipEmptyParts | VcpSplit.SplitBehaviorFlags.SplitterCheckBackslash, fieldsCountHolder);
				int fieldsCount = fieldsCountHolder[0];
				
				if(fields != null)
					{
					RemoveEscapeSequences(fields, fieldsCount);
					partsList[i].Fields = fields;
					partsList[i].FieldsCount = fieldsCount;
					}
				else
					{
					partsList[i] = InitCompoundText_A();
					}
				}
			else
				{
				partsList[i] = InitCompoundText_A();
				}
			}
		}
	
	private static Databyte DecodeStringA(ValueEncoding encoding, Databyte source, int valStart, int valEnd)
		{
		Databyte decodedVal = null;
		// The offset pointer is built before the range check, but it is used only when the range
		// is valid.
		Databyte valStartPtr = source.add(valStart);
		int bytesToDecode = valEnd - valStart;
	
		// Returns null for a negative start or an empty range. It also returns null for any
		// encoding other than the four handled below.
		if (valStart >= 0 && valStart < valEnd)
			{
			switch (encoding)
				{
				case EncodingClearText:
					decodedVal = VcpStringUtils.StrCpyA(valStartPtr, bytesToDecode);
					break;
	
				case EncodingVCard30FormattedText:
					decodedVal = VcpVCard30FormattedTextDecoder.DecodeVCard30FormattedTextA(valStartPtr, bytesToDecode);
					break;
	
				case EncodingB64:
					int bytesCount[] = new int[1];
					// The decoded byte count is dropped here; only ParseBinaryValueA keeps it.
					decodedVal = VcpBase64Decoder.DecodeBase64A(valStartPtr, bytesToDecode, bytesCount);
					break;
	
				case EncodingQp:
					decodedVal = VcpQuotedPrintableDecoder.DecodeQuotedPrintableA(valStartPtr, bytesToDecode);
					break;
				}
			}
		return decodedVal;
		
		}
	
	/**
	 * Copies the existing parts, then fills slots from actualElementsCount up to
	 * standardElementsCount with empty parts. For a standard count of 5 and an actual count of 3,
	 * slots 0 to 2 are copied and slots 3 and 4 become empty.
	 */
	private static VcpCompoundText[] AppendEmptyCompoundTextA(int standardElementsCount, int actualElementsCount, VcpCompoundText[] partsList)
		{
		VcpCompoundText[] newPartsList = new VcpCompoundText[standardElementsCount];
	
		int min;
		if (newPartsList.length > partsList.length)
			{
			min = partsList.length;
			}
		else
			{
			min = newPartsList.length;
			}
	
		for (int j = 0; j < min; j++)
			{
			newPartsList[j] = partsList[j];
			}
	
		for (; actualElementsCount < standardElementsCount; actualElementsCount++)
			{
			newPartsList[actualElementsCount] = InitCompoundText_A();
			}
	
		return newPartsList;
		}
	
	private static VcpCompoundText[] ExtendMultipleTextToStandardPartsCountA(int standardElementsCount, int actualElementsCount, VcpCompoundText[] partsList)
		{
		// When there are already enough parts, the same array is returned unchanged, even if it is
		// longer than the standard count.
		VcpCompoundText[] standardizedValues = partsList;
	
		if (actualElementsCount < standardElementsCount)
			{
			standardizedValues = AppendEmptyCompoundTextA(standardElementsCount, actualElementsCount, partsList);
			}
	
		return standardizedValues;
		}
	
	/**
	 * Clears the entries past maxPartsCount without shrinking the array, so callers still see the
	 * full length.
	 */
	private static void RemoveRedundantParts(int maxPartsCount, int actualPartsCount, Databyte[] parts)
		{
		if (maxPartsCount < actualPartsCount)
			{
			for (int i = maxPartsCount; i < actualPartsCount; i++)
				{
				parts[i] = null;
				}
			}
		else
			{
			return;
			}
		}
	
	private static void ParseNameValueA(int valStartPos, int valEndPos, ValueEncoding encoding, StringContainer cont, VcpValue value)
		{
		 Databyte decodedStr = DecodeStringA(encoding, cont.StrPtr, valStartPos, valEndPos);
	
		 if(decodedStr != null)
			 {
			int[] namePartsCountHolder = new int[1];
			Databyte[] nameParts = VcpSplit.SplitA(decodedStr, (byte)';', VcpSplit.SplitBehaviorFlags.SplitterKeepEmptyParts | VcpSplit.SplitBehaviorFlags.SplitterCheckBackslash, namePartsCountHolder);
			int namePartsCount = namePartsCountHolder[0];
	
			// Parts beyond the standard N count are set to null, so SplitNamePartsFieldsA turns
			// them into empty parts.
			RemoveRedundantParts(VcpNCompoundIndex.VcpNCompoundIndexesCount.toInt(), namePartsCount, nameParts);
	
			VcpCompoundText[] partsList = new VcpCompoundText[namePartsCount];
	
			for(int i=0; i < namePartsCount; i++)
				{
				partsList[i] = new VcpCompoundText();
				}
	
			SplitNamePartsFieldsA(namePartsCount, nameParts, partsList);
			partsList = ExtendMultipleTextToStandardPartsCountA(VcpNCompoundIndex.VcpNCompoundIndexesCount.toInt(), namePartsCount, partsList);
	
			value.MultipleText.Parts = partsList;
			// PartsCount is always the standard count, so readers ignore any extra entries left in
			// a longer list.
			value.MultipleText.PartsCount = VcpNCompoundIndex.VcpNCompoundIndexesCount.toInt();
			}
		}
	
	/**
	 * Produces an array of exactly standardFieldsCount entries. It copies the fields that fit and
	 * leaves the slots past actualFieldsCount null. FieldsCount is then always the standard count.
	 */
	private static void FitCompoundTextToStandardFormA(int standardFieldsCount, int actualFieldsCount, Databyte[] fields, VcpCompoundText compoundText)
		{
		int fieldsCount = actualFieldsCount;
	
		RemoveRedundantParts(standardFieldsCount, fieldsCount, fields);
		RemoveEscapeSequences(fields, fieldsCount);
	
		Databyte[] tempFields = new Databyte[standardFieldsCount];
	
		int tempLength;
		if (fields.length < standardFieldsCount)
			{
			tempLength = fields.length;
			}
		else
			{
			tempLength = standardFieldsCount;
			}
	
		int i;
		for (i = 0; i < tempLength; i++)
			{
			tempFields[i] = fields[i];
			}
	
		for (i = fieldsCount; i < standardFieldsCount; i++)
			{
			tempFields[i] = null;
			}
	
		compoundText.Fields = tempFields;
		compoundText.FieldsCount = standardFieldsCount;	
		}
	
	private static void ParseAdrValueA(int valStartPos, int valEndPos, ValueEncoding encoding, StringContainer cont, VcpValue value)
		{
		Databyte decodedStr = DecodeStringA(encoding, cont.StrPtr, valStartPos, valEndPos);
	
		if (decodedStr!= null)
			{
			int[] adrFieldsCountHolder = new int[1];
			// Address fields are split only on ';'; unlike name parts, they are not split further
			// on ','.
			Databyte[] adrFields = VcpSplit.SplitA(decodedStr,(byte)';', VcpSplit.SplitBehaviorFlags.SplitterKeepEmptyParts | VcpSplit.SplitBehaviorFlags.SplitterCheckBackslash, adrFieldsCountHolder);
			int adrFieldsCount = adrFieldsCountHolder[0];
	
			FitCompoundTextToStandardFormA(VcpAddrCompoundIndex.VcpAddrCompoundIndexesCount.toInt(),
					adrFieldsCount, adrFields, value.CompoundText);
			}
		}
	
	private static void ParseSingleValueA(int valStartPos, int valEndPos, ValueEncoding encoding, StringContainer cont, VcpValue value,VcpVCardVersion vcardVersion)
		{
		Databyte decodedStr = DecodeStringA(encoding, cont.StrPtr, valStartPos, valEndPos);
	
		if (decodedStr != null)
			{
			// Only vCard 3.0 values are unescaped here, so backslashes in other versions reach the
			// caller as decoded.
			if (vcardVersion == VcpParser.VcpVCardVersion.VcpVCardVersion30)
				{
				Unescape(decodedStr);
				}
	
			value.setSingleText(decodedStr);
			}
		}
	
	private static boolean IsFirstFieldEmpty(StringContainer cont)
		{
		// True whenever the delimiter scan from position 0 returns a position rather than -1.
		return VcpParserImpl.MoveToPrintableAfterDelimiter(0, cont, (byte)';') != -1;
		}
	
	private static Databyte[] PrependEmptyOrgNameField_A(Databyte[] orgFields, int[] orgFieldsCount)
		{
		// Walks from the last index down to 1, shifting each field one slot right. For a count of
		// 2, [A,B] becomes [null,A,B] and the count becomes 3 through the holder.
		int i = orgFieldsCount[0];
		Databyte[] tempOrgFields = new Databyte[orgFieldsCount[0] + 1];
	
		for (; 1 <= i; i--)
			{
			tempOrgFields[i] = orgFields[i - 1];
			}
	
		tempOrgFields[0] = null;
		orgFieldsCount[0]++;
	
		return tempOrgFields;
		}
	
	private static void ParseOrgNameValueA(int valStartPos, int valEndPos, ValueEncoding encoding,StringContainer cont, VcpValue value)
		{
	
		StringContainer decodedStrCont = new StringContainer();
	
		decodedStrCont.StrPtr = DecodeStringA(encoding, cont.StrPtr , valStartPos, valEndPos);
		decodedStrCont.Size = VcpStringUtils.StrSize(decodedStrCont.StrPtr);
	
		if(decodedStrCont.StrPtr != null)
			{
			boolean firstFieldEmpty = IsFirstFieldEmpty(decodedStrCont);
			int i;
	
			// The split then starts at the position the scan returned, and the empty leading field
			// is added back afterwards by PrependEmptyOrgNameField_A.
			if(firstFieldEmpty)
				i = VcpParserImpl.MoveToPrintableAfterDelimiter(0, decodedStrCont, (byte)';');
			else
				i = 0;
	
			Databyte[] orgFields;
	
			int[] orgFieldsCount = new int[1];
			// The pointer index is moved forward only for the split and moved back right after, so
			// the pointer again refers to the start of the decoded value.
			decodedStrCont.StrPtr.addIndex(i);
			orgFields = VcpSplit.SplitA(decodedStrCont.StrPtr, (byte)';', VcpSplit.SplitBehaviorFlags.SplitterSkipEmptyParts | VcpSplit.SplitBehaviorFlags.SplitterCheckBackslash, orgFieldsCount);
			decodedStrCont.StrPtr.addIndex(-i);
	
			if(firstFieldEmpty)
				{
				orgFields = PrependEmptyOrgNameField_A(orgFields, orgFieldsCount);
				}
	
			FitCompoundTextToStandardFormA(VcpOrgCompoundIndex.VcpOrgCompoundIndexesCount.toInt(), orgFieldsCount[0], orgFields, value.CompoundText);
			}
		decodedStrCont.StrPtr = null;
		}
	
	private static void ParseBinaryValueA(int valStartPos, int valEndPos, ValueEncoding encoding, StringContainer cont,VcpValue value)
		{
	
		// Only base64 values are decoded; with any other encoding the Binary member keeps whatever
		// it held.
		if(encoding == ValueEncoding.EncodingB64)
			{
	
				Databyte encodedVal = cont.StrPtr.add(valStartPos);
				int bytesToDecode = valEndPos - valStartPos;
				int[] bytesCount = new int[1];
	
				Databyte decodedVal = VcpBase64Decoder.DecodeBase64A(encodedVal, bytesToDecode, bytesCount);
	
				if(value.Binary == null)
					value.Binary = new VcpBinary();
				value.Binary.Data = decodedVal;
				// DataSize comes from the decoder's output count, not from the encoded length.
				value.Binary.DataSize = bytesCount[0];
			}

		}
	
	/**
	 * Returns the position just after the first ':' on the property's line, or -1 if that line has
	 * no colon. For "TEL:123" starting at 0, the colon is at 3, so 4 is returned.
	 */
	public static int MoveToPropertyValue(int propStartPos, StringContainer cont)
		{
		int delimiterPos = VcpStringUtils.VcpFindbyte(cont, (byte)':', propStartPos, false);
		int lineEndPos = VcpStringUtils.FindEndOfLine(propStartPos, cont);
		return (delimiterPos != -1 && delimiterPos < lineEndPos) ? delimiterPos + 1 : -1;
		}
	
	public static VcpValueType ParseValueA(VcpPropertyType propType, ValueEncoding  encoding, ValueLocation valLocation, int valStartPos, StringContainer cont, VcpValue propValue, VcpVCardVersion vcardVersion)
		{
		// The normalizer supplies the end of the value; every parser below works on the range from
		// valStartPos to this end.
		int valEndPos = VcpValueNormalizer.NormalizeValue(valStartPos, encoding, cont);
		VcpValueType valueType = VcpValueType.VcpValueTypeSingleText;
	
		// A VcpValue holds each result member from the start, so the type-specific parsers can
		// write their fields without checking.
		if(propValue == null)
			propValue = new VcpValue();
	
		// An unknown encoding skips all parsing and reports single text.
		if (encoding != ValueEncoding.EncodingUnknown)
			{
			PrivateValueType privValType = VcpDataManagement.GetPropertyPrivateValueType(propType, valLocation, vcardVersion);
	
			switch (privValType)
				{
				case PrivValTypeName:
					ParseNameValueA(valStartPos, valEndPos, encoding, cont, propValue);
					valueType = VcpValueType.VcpValueTypeMultipleText;
					break;
	
				case PrivValTypeAdr:
					ParseAdrValueA(valStartPos, valEndPos, encoding, cont, propValue);
					valueType = VcpValueType.VcpValueTypeCompoundText;
					break;
	
				case PrivValTypeSingleString:
					ParseSingleValueA(valStartPos, valEndPos, encoding, cont, propValue, vcardVersion);
	
					// A single string found somewhere other than inline is reported as a URL
					// instead of text.
					if(valLocation == ValueLocation.LocationInline)
						{
						valueType = VcpValueType.VcpValueTypeSingleText;
						}
					else
						{
						valueType = VcpValueType.VcpValueTypeUrl;
	
						}
					break;
	
				case PrivValTypeVCard21Agent:
					// The agent parser gets only the start position, not the normalized end.
					VcpVCard21AgentValueParser.ParseVCard21AgentValueA(valStartPos, cont, propValue);
					valueType = VcpValueType.VcpValueTypeSingleText;
					break;
	
				case PrivValTypeOrg:
					ParseOrgNameValueA(valStartPos, valEndPos, encoding, cont, propValue);
					valueType = VcpValueType.VcpValueTypeCompoundText;
					break;
	
				case PrivValTypeBinary:
					ParseBinaryValueA(valStartPos, valEndPos, encoding, cont, propValue);
					valueType = VcpValueType.VcpValueTypeBinary;
	
					break;
				}
			}
	
		// Private types not handled by the switch fall through to the default single-text type.
		return valueType;
		}
	
	
	}
