/*
 * Static helpers that read and edit the properties of a parsed vCard, using VcpParser's types. A
 * property has a type, a charset, a language, a qualifier bit mask and one value. ValueType names
 * the value's shape: single text, compound text (a fixed array of fields), multiple text (a fixed
 * array of parts, each a growable field list), URL or binary. A card's properties form a doubly
 * linked list that starts at FirstProperty and runs through NextProp and PrevProp; the create,
 * append and remove calls build and edit it. Setters check the shape against the property type
 * with VcpIsProperValueType and call ClearPropertyValue before switching a property to a new
 * shape.
 */
package com.garvofen.vcp;

import com.garvofen.vcp.VcpParser.VcpAddrCompoundIndex;
import com.garvofen.vcp.VcpParser.VcpBinary;
import com.garvofen.vcp.VcpParser.VcpCompoundText;
import com.garvofen.vcp.VcpParser.VcpNCompoundIndex;
import com.garvofen.vcp.VcpParser.VcpOrgCompoundIndex;
import com.garvofen.vcp.VcpParser.VcpProperty;
import com.garvofen.vcp.VcpParser.VcpPropertyType;
import com.garvofen.vcp.VcpParser.VcpQualifierFlag;
import com.garvofen.vcp.VcpParser.VcpResult;
import com.garvofen.vcp.VcpParser.VcpVCard;
import com.garvofen.vcp.VcpParser.VcpValueType;

/**
 * Holds only static methods and keeps no state between calls.
 */
class VcpVCardAccessors {

	/**
	 * Drops the current value. Array slots are nulled one by one up to the stored counts, then the
	 * arrays themselves, and the property ends as VcpValueTypeUndefined with a new, empty Value that
	 * a setter then fills. A property already in that state matches no case, so only the last two
	 * steps run.
	 */
	public static void ClearPropertyValue(VcpProperty prop) {
		switch (prop.ValueType) {
		case VcpValueTypeSingleText:
			if (prop.Value.getSingleText() != null) {
				prop.Value.setSingleText(null);
			}
			break;
		case VcpValueTypeCompoundText:
			if (prop.Value.CompoundText.Fields != null) {
				for (int i = 0; i < prop.Value.CompoundText.FieldsCount; i++) {
					prop.Value.CompoundText.Fields[i] = null;
				}
				prop.Value.CompoundText.Fields = null;
			}
			break;
		case VcpValueTypeMultipleText:
			if (prop.Value.MultipleText.Parts != null) {
				for (int i = 0; i < prop.Value.MultipleText.PartsCount; i++) {
					if (prop.Value.MultipleText.Parts[i].Fields != null) {
						for (int j = 0; j < prop.Value.MultipleText.Parts[i].FieldsCount; j++) {
							prop.Value.MultipleText.Parts[i].Fields[j] = null;
						}
						prop.Value.MultipleText.Parts[i].Fields = null;
					}
				}
				prop.Value.MultipleText.Parts = null;
			}
			break;
		case VcpValueTypeUrl:
			if (prop.Value.getUrl() != null) {
				prop.Value.setUrl(null);
			}
			break;
		case VcpValueTypeBinary:
			if (prop.Value.Binary.Data != null) {
				prop.Value.Binary.Data = null;
			}
			break;
		}
		prop.ValueType = VcpValueType.VcpValueTypeUndefined;
		prop.Value = new VcpParser.VcpValue();
	}

	public static VcpPropertyType VcpGetPropertyType(
			VcpProperty prop) {
		return prop.PropType;
	}

	public static VcpValueType VcpGetValueType(
			VcpProperty prop) {
		return prop.ValueType;
	}

	/**
	 * The typed getters return null when the stored shape differs, so a null here means either a
	 * URL property with no value or a property of another shape.
	 */
	public static Databyte VcpGetUrl(VcpProperty prop) {
		if (prop.ValueType != VcpValueType.VcpValueTypeUrl) {
			return null;
		}
		return prop.Value.getUrl();
	}

	public static VcpBinary VcpGetBinary(
			VcpProperty prop) {
		if (prop.ValueType != VcpValueType.VcpValueTypeBinary) {
			return null;
		}
		return prop.Value.Binary;
	}

	public static Databyte VcpGetSingleText(VcpProperty prop) {
		if (prop.ValueType != VcpValueType.VcpValueTypeSingleText) {
			return null;
		}
		return prop.Value.getSingleText();
	}

	/**
	 * Returns null for a wrong shape or an index outside 0..FieldsCount-1. The || chain stops
	 * before FieldsCount is read when the shape is wrong.
	 */
	public static Databyte VcpGetCompoundText(VcpProperty prop, int compoundIndex) {
		if (prop.ValueType != VcpValueType.VcpValueTypeCompoundText || compoundIndex < 0
				|| compoundIndex >= prop.Value.CompoundText.FieldsCount) {
			return null;
		}
		return prop.Value.CompoundText.Fields[compoundIndex];
	}

	/**
	 * Gives the fixed number of compound slots for the N, ADR and ORG types from their index
	 * enums, and -1 for every other type. Callers that compare an index against it therefore
	 * reject every index for those other types.
	 */
	public static int VcpGetCompoundPartsCount(
			VcpPropertyType propType) {
		VcpPropertyType tp = propType;
		int compoundFieldsCount;
		switch (tp) {
		case VcpPropertyTypeN:
			compoundFieldsCount = VcpNCompoundIndex.VcpNCompoundIndexesCount.toInt();
			break;
		case VcpPropertyTypeAdr:
			compoundFieldsCount = VcpAddrCompoundIndex.VcpAddrCompoundIndexesCount.toInt();
			break;
		case VcpPropertyTypeOrg:
			compoundFieldsCount = VcpOrgCompoundIndex.VcpOrgCompoundIndexesCount.toInt();
			break;
		default:
			compoundFieldsCount = -1;
		}
		return compoundFieldsCount;
	}

	public static Databyte VcpGetMultipleText(VcpProperty prop,
			int compoundIndex, int multipleIndex) {
		// The checks run in order, so Parts[compoundIndex] is read only after compoundIndex is
		// known to be within PartsCount.
		if (prop.ValueType != VcpValueType.VcpValueTypeMultipleText || compoundIndex < 0
				|| compoundIndex >= prop.Value.MultipleText.PartsCount || multipleIndex < 0
				|| multipleIndex >= prop.Value.MultipleText.Parts[compoundIndex].FieldsCount) {
			return null;
		} else {
			return prop.Value.MultipleText.Parts[compoundIndex].Fields[multipleIndex];
		}
	}

	/**
	 * Returns the number of values held in one part, or -1 for a wrong shape or an out-of-range
	 * part index; 0 means the part exists but is empty.
	 */
	public static int VcpGetMultiplePartsCount(
			VcpProperty prop, int compoundIndex) {
		if (prop.ValueType != VcpValueType.VcpValueTypeMultipleText || compoundIndex < 0
				|| compoundIndex >= prop.Value.MultipleText.PartsCount) {
			return -1;
		} else {
			return prop.Value.MultipleText.Parts[compoundIndex].FieldsCount;
		}
	}

	/**
	 * True only when every bit of qualifiersMask is set. With a stored mask of 0b111, asking for
	 * 0b101 gives true, while a stored 0b001 gives false; a mask of 0 always gives true.
	 */
	public static boolean VcpHasQualifaers(
			VcpProperty prop, int qualifiersMask) {
		return (prop.QualifiersMask.toInt() & qualifiersMask) == qualifiersMask;
	}

	/**
	 * Sets the given bits and leaves the others as they are, the counterpart of
	 * VcpClearQualifiers.
	 */
	public static void VcpAddQualifaers(int qualifaersMask,
			VcpProperty prop) {
		prop.QualifiersMask.addFlags(qualifaersMask);
	}

	public static void VcpClearQualifiers(int qualifiersMask,
			VcpProperty prop) {
		prop.QualifiersMask.clearFlags(qualifiersMask);
	}

	public static Databyte VcpGetCharset(VcpProperty prop) {
		return prop.CharSet;
	}

	/**
	 * The caller's Databyte reference is stored as is, so later changes to that object show
	 * through the property.
	 */
	public static void VcpSetCharset(Databyte byteset,
			VcpProperty prop) {
		prop.CharSet = null;
		prop.CharSet = byteset;
	}

	public static Databyte VcpGetLanguage(VcpProperty prop) {
		return prop.Language;
	}

	public static void VcpSetLanguage(Databyte language,
			VcpProperty prop) {
		prop.Language = null;
		prop.Language = language;
	}

	/**
	 * The new property is handed back in outProp[0], so the caller passes an array with at least
	 * one slot; nothing is written when the result is InvArg.
	 */
	public static VcpResult VcpCreateProperty(VcpPropertyType propType,
			VcpProperty[] outProp) {
		if (outProp == null || outProp.length <= 0) {
			return VcpResult.VcpResultInvArg;
		}

		// Rejects any ordinal outside 0..VcpPropertyTypesCount-1, so the count marker itself is
		// not a valid type.
		if (propType.toInt() < 0
				|| VcpPropertyType.VcpPropertyTypesCount.toInt() <= propType
						.toInt()) {
			return VcpResult.VcpResultInvArg;
		}

		VcpProperty prop = new VcpProperty();
		prop.PropType = propType;
		prop.CharSet = null;
		prop.Language = null;
		// A new property starts with no qualifiers, no charset or language, no links and an
		// undefined value. It belongs to no card until VcpAppendProperty is called.
		prop.QualifiersMask = VcpQualifierFlag.fromInt(0);
		prop.NextProp = null;
		prop.PrevProp = null;
		prop.ValueType = VcpValueType.VcpValueTypeUndefined;
		ClearPropertyValue(prop);

		outProp[0] = prop;
		return VcpResult.VcpResultSuccess;
	}

	/**
	 * Adds prop at the tail of the card's list by walking NextProp from FirstProperty, so the cost
	 * grows with the number of properties.
	 */
	public static VcpResult VcpAppendProperty(VcpProperty prop,
			VcpVCard vCard) {
		VcpProperty lastProp;
		if (prop == null || vCard == null) {
			return VcpResult.VcpResultInvArg;
		}

		// Types that may occur only once per card are refused with VcpResultFailed when the card
		// already has one, found by looking up the first property of that type.
		if (VcpDataManagement.IsSingleProperty(prop.PropType)
				&& (VcpEnumerator.VcpFindProperty(vCard, prop.PropType, 0) != null)) {
			return VcpResult.VcpResultFailed;
		}

		lastProp = vCard.FirstProperty;
		if (lastProp != null) {
			while (lastProp.NextProp != null) {
				lastProp = lastProp.NextProp;
			}
			lastProp.NextProp = prop;
		} else {
			vCard.FirstProperty = prop;
		}
		prop.NextProp = null;
		// When the list was empty lastProp is still null, so the new head gets a null PrevProp;
		// otherwise it links back to the old tail.
		prop.PrevProp = lastProp;
		// Stamp counts successful appends; VcpRemoveProperty does not change it.
		vCard.Stamp++;
		return VcpResult.VcpResultSuccess;
	}

	/**
	 * Unlinks prop only if it is found by identity in the card's list, and returns VcpResultFailed
	 * otherwise. Its neighbours are joined around it, and FirstProperty moves on when prop was the
	 * head.
	 */
	public static VcpResult VcpRemoveProperty(VcpProperty prop,
			VcpVCard vCard) {
		VcpProperty currProp;
		if (prop == null || vCard == null) {
			return VcpResult.VcpResultInvArg;
		}

		currProp = vCard.FirstProperty;

		while (currProp != null) {
			if (currProp == prop) {
				if (prop.PrevProp != null) {
					prop.PrevProp.NextProp = prop.NextProp;
				}
				if (prop.NextProp != null) {
					prop.NextProp.PrevProp = prop.PrevProp;
				}
				if (prop == vCard.FirstProperty) {
					vCard.FirstProperty = prop.NextProp;
				}
				return VcpResult.VcpResultSuccess;
			}

			currProp = currProp.NextProp;
		}
		return VcpResult.VcpResultFailed;
	}

	/**
	 * Allowed pairs are single text for the types the parser stores as text (FN, TEL, EMAIL, URL,
	 * BDAY, TITLE, ROLE, NOTE, NICKNAME, LABEL, AGENT), compound text for ADR and ORG, multiple
	 * text for N, and URL or binary for PHOTO and LOGO; every other pair gives false.
	 */
	public static boolean VcpIsProperValueType(VcpValueType valueType,
			VcpPropertyType propertyType) {
		boolean valid = false;
		switch (valueType) {
			case VcpValueTypeSingleText :
				switch (propertyType) {
					case VcpPropertyTypeFn :
					case VcpPropertyTypeTel :
					case VcpPropertyTypeEmail :
					case VcpPropertyTypeUrl :
					case VcpPropertyTypeBday :
					case VcpPropertyTypeTitle :
					case VcpPropertyTypeRole :
					case VcpPropertyTypeNote :
					case VcpPropertyTypeNickname :
					case VcpPropertyTypeLabel :
					case VcpPropertyTypeAgent :
						valid = true;
						break;
					default :
						break;
				}
				break;
			case VcpValueTypeCompoundText :
				switch (propertyType) {
					case VcpPropertyTypeAdr :
					case VcpPropertyTypeOrg :
						valid = true;
						break;
					default :
						break;
				}
				break;
			case VcpValueTypeMultipleText :
				switch (propertyType) {
					case VcpPropertyTypeN :
						valid = true;
						break;
					default :
						break;
				}
				break;
			case VcpValueTypeUrl :
				switch (propertyType) {
					case VcpPropertyTypePhoto :
					case VcpPropertyTypeLogo :
						valid = true;
						break;
					default :
						break;
				}
				break;
			case VcpValueTypeBinary :
				switch (propertyType) {
					case VcpPropertyTypePhoto :
					case VcpPropertyTypeLogo :
						valid = true;
						break;
					default :
						break;
				}
				break;
			default :
				break;
		}

		return valid;
	}

	/**
	 * Fails with InvArg unless VcpIsProperValueType accepts single text for the property type, so
	 * N, ADR, ORG, PHOTO and LOGO are refused; otherwise the old value is cleared and the text
	 * takes its place.
	 */
	public static VcpResult VcpSetSingleText(Databyte value,
			VcpProperty prop) {
		if (prop == null || VcpIsProperValueType(VcpValueType.VcpValueTypeSingleText, prop.PropType) == false) {
			return VcpResult.VcpResultInvArg;
		}

		ClearPropertyValue(prop);
		prop.ValueType = VcpValueType.VcpValueTypeSingleText;
		prop.Value.setSingleText(value);

		return VcpResult.VcpResultSuccess;
	}

	public static VcpResult VcpSetCompoundText(int compoundIndex,
			VcpProperty prop, Databyte value) {
		Databyte[] fields;
		int compoundFieldsCount;
		if (prop == null || VcpIsProperValueType(VcpValueType.VcpValueTypeCompoundText, prop.PropType) == false) {
			return VcpResult.VcpResultInvArg;
		}

		// Since the shape check passed, only ADR or ORG reach here, so the count is positive and
		// the index must fall in 0..count-1.
		compoundFieldsCount = VcpGetCompoundPartsCount(prop.PropType);
		if (compoundIndex < 0 || compoundIndex >= (compoundFieldsCount)) {
			return VcpResult.VcpResultInvArg;
		}

		// Switching from another shape builds a fresh array sized for the type with only the
		// requested slot filled; for example, ADR index 2 gives an all-null array apart from slot
		// 2. An existing compound value is edited in place and keeps its other fields.
		if (prop.ValueType != VcpValueType.VcpValueTypeCompoundText) {
			fields = new Databyte[compoundFieldsCount];
			for (int i = 0; i < compoundFieldsCount; i++) {
				fields[i] = null;
			}

			fields[compoundIndex] = value;

			ClearPropertyValue(prop);

			prop.ValueType = VcpValueType.VcpValueTypeCompoundText;
			prop.Value.CompoundText.FieldsCount = compoundFieldsCount;
			prop.Value.CompoundText.Fields = fields;
		} else {
			if (prop.Value.CompoundText.Fields[compoundIndex] != null) {
				prop.Value.CompoundText.Fields[compoundIndex] = null;
			}
			prop.Value.CompoundText.Fields[compoundIndex] = value;
		}
		return VcpResult.VcpResultSuccess;
	}

	/**
	 * Null values are rejected here, unlike in the other setters, so values added by this method
	 * are never null.
	 */
	public static VcpResult VcpAppendMultipleText(Databyte value,
			VcpProperty prop, int compoundIndex) {
		VcpCompoundText[] parts;
		Databyte[] fields;
		int compoundPartsCount;

		if (value == null || prop == null
				|| VcpIsProperValueType(VcpValueType.VcpValueTypeMultipleText, prop.PropType) == false) {
			return VcpResult.VcpResultInvArg;
		}

		compoundPartsCount = VcpGetCompoundPartsCount(prop.PropType);
		if (compoundIndex < 0 || compoundIndex >= (compoundPartsCount)) {
			return VcpResult.VcpResultInvArg;
		}

		// A property of another shape becomes a multiple-text value with compoundPartsCount parts,
		// all empty except the target part, which holds the one value.
		if (prop.ValueType != VcpValueType.VcpValueTypeMultipleText) {
			parts = new VcpCompoundText[compoundPartsCount];
			for (int i = 0; i < (compoundPartsCount); i++) {
				parts[i] = new VcpCompoundText();
				parts[i].Fields = null;
				parts[i].FieldsCount = 0;
			}

			parts[compoundIndex].FieldsCount = 1;
			parts[compoundIndex].Fields = new Databyte[1];
			parts[compoundIndex].Fields[0] = value;

			ClearPropertyValue(prop);

			prop.ValueType = VcpValueType.VcpValueTypeMultipleText;
			prop.Value.MultipleText.PartsCount = compoundPartsCount;
			prop.Value.MultipleText.Parts = parts;
		} else {
			// Grow the field array by one and put the new value at the end
			fields = new Databyte[prop.Value.MultipleText.Parts[compoundIndex].FieldsCount + 1];

			for (int i = 0; i < prop.Value.MultipleText.Parts[compoundIndex].FieldsCount; i++) {
				fields[i] = prop.Value.MultipleText.Parts[compoundIndex].Fields[i];
			}

			// The new value goes at the old count. A part with FieldsCount 2 gets a 3-slot array
			// with the value in slot 2, and then the count becomes 3.
			fields[prop.Value.MultipleText.Parts[compoundIndex].FieldsCount] = value;
			prop.Value.MultipleText.Parts[compoundIndex].Fields = fields;
			prop.Value.MultipleText.Parts[compoundIndex].FieldsCount += 1;
		}
		return VcpResult.VcpResultSuccess;
	}

	/**
	 * Drops the values of one part from fromMultipleIndex onward. A property of another shape is
	 * instead reset to a multiple-text value whose parts are all empty.
	 */
	public static VcpResult VcpClearMultipleTextValue(
			VcpProperty prop, int compoundIndex, int fromMultipleIndex) {
		VcpCompoundText[] parts;
		int compoundPartsCount;
		if (prop == null || VcpIsProperValueType(VcpValueType.VcpValueTypeMultipleText, prop.PropType) == false) {
			return VcpResult.VcpResultInvArg;
		}

		compoundPartsCount = VcpGetCompoundPartsCount(prop.PropType);
		if (compoundIndex < 0 || compoundIndex >= (compoundPartsCount)) {
			return VcpResult.VcpResultInvArg;
		}

		if (prop.ValueType != VcpValueType.VcpValueTypeMultipleText) {
			parts = new VcpCompoundText[compoundPartsCount];
			for (int i = 0; i < (compoundPartsCount); i++) {
				parts[i] = new VcpCompoundText();
				parts[i].Fields = null;
				parts[i].FieldsCount = 0;
			}

			ClearPropertyValue(prop);

			prop.ValueType = VcpValueType.VcpValueTypeMultipleText;
			prop.Value.MultipleText.PartsCount = compoundPartsCount;
			prop.Value.MultipleText.Parts = parts;
		} else {
			for (int i = fromMultipleIndex; i < prop.Value.MultipleText.Parts[compoundIndex].FieldsCount; i++) {
				prop.Value.MultipleText.Parts[compoundIndex].Fields[i] = null;
			}
			// Clearing from 0 removes the array entirely, while a later start keeps the array and
			// lowers the count. A part with FieldsCount 4 cleared from 1 has slots 1 to 3 nulled
			// and a count of 1, but keeps its 4-slot array.
			if (fromMultipleIndex == 0) {
				prop.Value.MultipleText.Parts[compoundIndex].FieldsCount = 0;
				prop.Value.MultipleText.Parts[compoundIndex].Fields = null;
			} else {
				prop.Value.MultipleText.Parts[compoundIndex].FieldsCount = fromMultipleIndex;
			}
		}
		return VcpResult.VcpResultSuccess;
	}

}
