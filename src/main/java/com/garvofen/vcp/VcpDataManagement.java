/*
 * Builds the doubly linked list of parsed vCard properties and holds the rules for accepting them.
 * VerifyAndAppendToPropertiesListA appends a property only when IsNullValue finds real content,
 * and otherwise clears the value. PropertyCanBeAddedToList uses IsSingleProperty and a search of
 * the list to refuse a second copy of single-valued types. GetPropertyPrivateValueType and
 * IsValueLocationCorrect choose the storage form from the property type, the value location and
 * the version, which starts as VcpVCardVersion21.
 */
package com.garvofen.vcp;

class VcpDataManagement
{
	/**
	 * Head and tail of the list are both null when it is empty, and keeping the tail lets an
	 * append skip walking the list.
	 */
	VcpParser.VcpProperty _firstProperty = null;
	VcpParser.VcpProperty _lastProperty = null;
	VcpParser.VcpVCardVersion _version = VcpParser.VcpVCardVersion.VcpVCardVersion21;

	public static boolean IsCompoundTextNull(VcpParser.VcpCompoundText compoundText)
	{
		boolean isNull = true;
		// Returns true when every field is null, including when FieldsCount is zero.
		for (int i = 0; i < compoundText.FieldsCount; i++)
		{
			if (compoundText.Fields[i] != null)
			{
				isNull = false;
				break;
			}
		}
		return isNull;
	}

	public static boolean IsMultipleTextNull(VcpParser.VcpMultipleText multipleText)
	{
		boolean isNull = true;
		// A multiple text counts as null only if every part is null under IsCompoundTextNull.
		for (int i = 0; i < multipleText.PartsCount; i++)
		{
			if (!IsCompoundTextNull(multipleText.Parts[i]))
			{
				isNull = false;
				break;
			}
		}
		return isNull;
	}

	public static boolean IsNullValue(VcpParser.VcpValueType valType, VcpParser.VcpValue propVal)
	{
		// Value types not listed in the switch stay null, so properties of those types are never
		// appended.
		boolean isNull = true;
		switch (valType)
		{
		case VcpValueTypeSingleText:
			if (propVal.getSingleText() == null)
				isNull = true;
			else
				isNull = false;
			break;
		case VcpValueTypeCompoundText:
			isNull = IsCompoundTextNull(propVal.CompoundText);
			break;
		case VcpValueTypeMultipleText:
			isNull = IsMultipleTextNull(propVal.MultipleText);
			break;
		case VcpValueTypeUrl:
			if (propVal.getUrl() == null)
				isNull = true;
			else
				isNull = false;
			break;
		case VcpValueTypeBinary:
			// A binary value needs both the container and its Data to be present.
			if (propVal.Binary == null || propVal.Binary.Data == null)
				isNull = true;
			else
				isNull = false;
			break;
		}
		return isNull;
	}

	public void VerifyAndAppendToPropertiesListA
	(
		VcpParser.VcpPropertyType propType,
		VcpParser.VcpQualifierFlag qualifiers,
		VcpParser.VcpValueType valueType,
		final VcpParser.VcpValue propValue,
		final Databyte byteset,
		final Databyte language
	)
	{
		if (!IsNullValue(valueType, propValue))
		{
			VcpParser.VcpProperty prop = new VcpParser.VcpProperty();
			prop.PropType = propType;
			prop.CharSet = byteset;
			prop.Language = language;
			prop.QualifiersMask = qualifiers;
			prop.ValueType = valueType;
			prop.Value = propValue;
			prop.NextProp = null;
			// Links the new node after the current tail, and on an empty list it also becomes the
			// head.
			prop.PrevProp = _lastProperty;
			if (_lastProperty != null)
				_lastProperty.NextProp = prop;
			else
				_firstProperty = prop;
			_lastProperty = prop;
		}
		else
		{
			// Null values are cleared instead of stored, so the list never holds an empty
			// property.
			VcpParserImpl.ClearValue(valueType, propValue);
		}
	}

	public VcpParser.VcpProperty GetFirstProperty()
	{
		return _firstProperty;
	}

	private void ClearPropertiesList()
	{
		_firstProperty = null;
		_lastProperty = null;
	}

	private boolean HasProperty(VcpParser.VcpPropertyType propertyName)
	{
		// Places the list head in a freshly initialised card so the enumerator's search can run
		// over it. Only FirstProperty is set after initialisation.
		VcpParser.VcpVCard vCard = new VcpParser.VcpVCard();
		vCard = VcpParserImpl.VcpInitVCard(vCard);
		vCard.FirstProperty = _firstProperty;
		return VcpEnumerator.VcpFindProperty(vCard, propertyName, 0) != null;
	}

	public static boolean IsSingleProperty(VcpParser.VcpPropertyType name)
	{
		// PropertyCanBeAddedToList refuses a second property of any type in this set.
		return name == VcpParser.VcpPropertyType.VcpPropertyTypeN
			|| name == VcpParser.VcpPropertyType.VcpPropertyTypeFn
			|| name == VcpParser.VcpPropertyType.VcpPropertyTypeBday
			|| name == VcpParser.VcpPropertyType.VcpPropertyTypeTitle
			|| name == VcpParser.VcpPropertyType.VcpPropertyTypeRole
			|| name == VcpParser.VcpPropertyType.VcpPropertyTypeOrg
			|| name == VcpParser.VcpPropertyType.VcpPropertyTypeNote
			|| name == VcpParser.VcpPropertyType.VcpPropertyTypeNickname;
	}

	public boolean PropertyCanBeAddedToList(VcpParser.VcpPropertyType name)
	{
		boolean canBeAdded = false;
		// VcpPropertyTypesCount is always rejected. Other types are rejected only when they are
		// single-valued and already in the list.
		if (name != VcpParser.VcpPropertyType.VcpPropertyTypesCount)
		{
			if (HasProperty(name) && IsSingleProperty(name))
				canBeAdded = false;
			else
				canBeAdded = true;
		}
		return canBeAdded;
	}

	public enum PrivateValueType
	{
		PrivValTypeName, PrivValTypeAdr, PrivValTypeSingleString, PrivValTypeVCard21Agent, PrivValTypeOrg, PrivValTypeBinary
	};

	public static PrivateValueType GetPropertyPrivateValueType(VcpParser.VcpPropertyType propType, VcpVCardAttributesPrivate.ValueLocation location, VcpParser.VcpVCardVersion vcardVersion)
	{
		// Types not named in the switch default to a single string.
		PrivateValueType privValType = PrivateValueType.PrivValTypeSingleString;
		switch (propType)
		{
		case VcpPropertyTypeN:
			privValType = PrivateValueType.PrivValTypeName;
			break;
		case VcpPropertyTypeFn:
		case VcpPropertyTypeTel:
		case VcpPropertyTypeEmail:
		case VcpPropertyTypeUrl:
		case VcpPropertyTypeBday:
		case VcpPropertyTypeTitle:
		case VcpPropertyTypeRole:
		case VcpPropertyTypeNote:
		case VcpPropertyTypeNickname:
		case VcpPropertyTypeLabel:
			privValType = PrivateValueType.PrivValTypeSingleString;
			break;
		case VcpPropertyTypeAdr:
			privValType = PrivateValueType.PrivValTypeAdr;
			break;
		case VcpPropertyTypeOrg:
			privValType = PrivateValueType.PrivValTypeOrg;
			break;
		case VcpPropertyTypeAgent:
			// AGENT maps to PrivValTypeVCard21Agent only for VcpVCardVersion21, and every other
			// version gets a single string.
			if (vcardVersion == VcpParser.VcpVCardVersion.VcpVCardVersion21)
				privValType = PrivateValueType.PrivValTypeVCard21Agent;
			else
				privValType = PrivateValueType.PrivValTypeSingleString;
			break;
		case VcpPropertyTypePhoto:
		case VcpPropertyTypeLogo:
			// Photo and logo are binary only when inline, and any other location keeps a single
			// string.
			if (location == VcpVCardAttributesPrivate.ValueLocation.LocationInline)
				privValType = PrivateValueType.PrivValTypeBinary;
			else
				privValType = PrivateValueType.PrivValTypeSingleString;
			break;
		}
		return privValType;
	}

	public static boolean IsValueLocationCorrect(VcpParser.VcpPropertyType propType, VcpVCardAttributesPrivate.ValueLocation valLocation)
	{
		boolean isMedia = (propType == VcpParser.VcpPropertyType.VcpPropertyTypePhoto || propType == VcpParser.VcpPropertyType.VcpPropertyTypeLogo);
		boolean correct = false;
		// Photo and logo accept any location except LocationContent, while all other types must be
		// inline.
		if (isMedia && valLocation != VcpVCardAttributesPrivate.ValueLocation.LocationContent)
			correct = true;
		else if (!isMedia && valLocation == VcpVCardAttributesPrivate.ValueLocation.LocationInline)
			correct = true;
		return correct;
	}

	public void SetVcpVCardVersion(VcpParser.VcpVCardVersion version)
	{
		_version = version;
	}

	public VcpParser.VcpVCardVersion GetVCardVersion()
	{
		return _version;
	}
}
