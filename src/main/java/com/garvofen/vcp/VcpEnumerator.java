/*
 * Walks a vCard's singly linked property list, from FirstProperty through NextProp, returning one
 * matching property per call. VcpInitEnumerator records the vCard, the property type, the
 * qualifier mask and the vCard's current Stamp. VcpEnumerate resumes after the last property it
 * returned and returns null as soon as the stamps differ. VcpFindProperty runs both once to get
 * the first match.
 */
package com.garvofen.vcp;

/**
 * Internal structure containing data to enumerate all properties of the specified type in the vCard. 
 * @see #VcpFindProperty(VcpParser.VcpVCard, VcpParser.VcpPropertyType, int)
 */
class VcpEnumerator
{
	/**
	 * Pointer to the VCard to enumerate
	 */
	public VcpParser.VcpVCard VCard;
	
	/**
	 * Stamp of the vCard at enumerator creation. If the enumerated vCard stamp differs from the enumerator stamp, the enumerator is invalidated.
	 */
	public int Stamp;

	/**
	 * The VcpProperty type to enumerate
	 */
	public VcpParser.VcpPropertyType PropType;

	/**
	 * The mask of qualifiers to match when enumerating
	 */
	public VcpParser.VcpQualifierFlag QualifiersMask;

	/**
	 * Last enumerated property. null when enumerator is created.
	 */
	public VcpParser.VcpProperty EnumeratedProperty;
	
	/**
	 * Initializes the specified enumerator.
	 * 
	 * @param vCard The vCard to enumerate
	 * @param propertyType The VcpProperty type to enumerate
	 * @param qualifiersMask The mask of qualifiers to match when enumerating
	 * @param enumerator Pointer to the VcpEnumerator
	 * @see #VcpEnumerate(VcpEnumerator)
	 * @see #VcpFindProperty(VcpParser.VcpVCard, VcpParser.VcpPropertyType, int)
	 */
	public static void VcpInitEnumerator(VcpParser.VcpVCard vCard, VcpParser.VcpPropertyType propertyType, int qualifiersMask, VcpEnumerator enumerator)
	{
		// A null enumerator is ignored. The vCard is dereferenced for its Stamp, so it must not be
		// null. Resetting EnumeratedProperty makes the next VcpEnumerate start from the first
		// property.
		if (enumerator != null)
		{
			enumerator.VCard = vCard;
			enumerator.EnumeratedProperty = null;
			enumerator.PropType = propertyType;
			// The int mask is converted once here and turned back into an int with toInt for every
			// match test.
			enumerator.QualifiersMask = VcpParser.VcpQualifierFlag.fromInt(qualifiersMask);
			enumerator.Stamp = vCard.Stamp;
		}
	}
	
	/**
	 * Enumerates all properties specified in the enumerator. Returns successive properties one by one of the type passed to #VcpInitEnumerator function, complying with the mask of qualifiers, 
	 * or returns null when it reaches the end of the enumeration.
	 * @param enumerator Pointer to the VcpEnumerator
	 * @return Pointer to the next property complying with the enumerator criteria or null when there is no more properties to enumerate or when vCard has been modified while enumerating.
	 * @see #VcpInitEnumerator(VcpParser.VcpVCard, VcpParser.VcpPropertyType, int, VcpEnumerator)
	 * @see #VcpFindProperty(VcpParser.VcpVCard, VcpParser.VcpPropertyType, int)
	 */
	public static VcpParser.VcpProperty VcpEnumerate(VcpEnumerator enumerator)
	{
		VcpParser.VcpProperty result = null;
		VcpParser.VcpVCard vCard = enumerator != null ? enumerator.VCard : null;

		// enumerate only with a valid enumerator on an unmodified vCard
		if ((enumerator != null) && (vCard != null) && (enumerator.Stamp == vCard.Stamp))
		{
			VcpParser.VcpProperty prop;
			VcpParser.VcpProperty enumeratedProp = enumerator.EnumeratedProperty;

			if (enumeratedProp == null)
			{
				// use the first property as starting point
				prop = vCard.FirstProperty;
			}
			else
			{
				// use the last enumerated property as starting point
				prop = enumeratedProp.NextProp;
			}

			while (prop != null)
			{
				// get the name and check if it's the same as the one enumerated
				boolean commonPropName, matchesQualifierMask;
				
				// VcpPropertyTypeAny matches every property; otherwise the types must be equal.
				// The qualifier test is delegated to VcpVCardAccessors.VcpHasQualifaers, with the
				// mask passed as an int.
				commonPropName = enumerator.PropType == VcpParser.VcpPropertyType.VcpPropertyTypeAny || (prop.PropType == enumerator.PropType);

				matchesQualifierMask = VcpVCardAccessors.VcpHasQualifaers(prop, enumerator.QualifiersMask.toInt());
				
				if (commonPropName && matchesQualifierMask)
				{
					result = prop;
					// Storing the match is what lets the next call resume after it. When a scan
					// reaches the end, EnumeratedProperty is left as it was, so later calls keep
					// returning null while the vCard is unchanged.
					enumerator.EnumeratedProperty = result;
					break;
				}
				prop = prop.NextProp;
			}
		}

		return result;
	}
	
	/**
	 * Finds the first property of the specified type and qualifiers mask.
	 * 
	 * This is a convenience function combining VcpInitEnumerator and VcpEnumerate functions at once. 
	 * @param vCard The vCard to enumerate
	 * @param propertyType The VcpProperty type to enumerate
	 * @param qualifiersMask The mask of qualifiers to match when enumerating
	 * @return Pointer to the property complying with the passed criteria or null if no property has been found.
	 */
	public static VcpParser.VcpProperty VcpFindProperty(VcpParser.VcpVCard vCard, VcpParser.VcpPropertyType propertyType, int qualifiersMask)
	{
		// A fresh enumerator starts at FirstProperty, so only the first match is returned. A null
		// vCard fails inside VcpInitEnumerator when its Stamp is read.
		VcpEnumerator enumerator = new VcpEnumerator();
		VcpEnumerator.VcpInitEnumerator(vCard, propertyType, qualifiersMask, enumerator);
		return VcpEnumerate(enumerator);
	}
}
