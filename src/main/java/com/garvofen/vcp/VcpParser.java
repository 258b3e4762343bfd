/*
 * Offers a single entry point for reading, building, querying and writing vCards held as a doubly
 * linked list of properties. Parsing turns raw bytes into a VcpVCard whose FirstProperty heads a
 * chain of VcpProperty nodes, each holding a VcpValue whose filled member is given by ValueType.
 * Callers then walk the chain with an enumerator or finder, read or change values, qualifiers,
 * charset and language through the accessor methods, and turn the card back into text with
 * VcpAssemblyVCard. Every method except parsing delegates to a static helper. Results come back as
 * VcpResult codes or through caller-supplied holders such as one-element arrays. The nested enums
 * and classes fix the numeric indexes, bit flags and data shapes that all these helpers share.
 */
package com.garvofen.vcp;

import java.io.Serializable;

/**
 * The Class unifies functionality of VcpParserImpl, VcpEnumerator, VcpVCardAccessors and VcpVCardWriter
 * 
 */
public class VcpParser 
{
	/**
	 * Parser instance owned by this facade and used only by VcpParseVCard. All other operations go
	 * to static helpers, so they share no per-instance state with it.
	 */
	private VcpParserImpl mParser = new VcpParserImpl();

    /**
     * Accepts vCard in text format and returns vCard in memory structure
     *
     * @param vCardStr         Bytes of a string in plain vCard format
     *                          
     * @param vCard            vCard, at which the result is returned
     *                          
     * @return                 VcpResultSuccess on success              
     *                         VcpResultInvArg on invalid arguments passed
     *                         VcpResultFailed on not proper input data using
     *                         VcpResultNoMem on post low memory conditions using
     */
    public VcpResult VcpParseVCard(byte[] vCardStr, 
    							   VcpVCard vCard)
    {
        // Starts as Failed, so a helper reply that does not have the expected shape is reported as
        // failure rather than success.
        VcpResult res = VcpResult.VcpResultFailed;
        if(null != vCard && null != vCardStr){
            // The byte array is wrapped in a Databyte, and its full length is passed along with
            // it. The helper returns an untyped pair instead of filling the caller's card
            // directly.
            Object[] _res = mParser.VcpParseVCard(new Databyte(vCardStr), 
            										  vCardStr.length);
            // Only a two-element reply holding a VcpResult followed by a VcpVCard is accepted. Any
            // other shape leaves res at VcpResultFailed and leaves the caller's vCard untouched.
            if(2 == _res.length && _res[0] instanceof VcpResult && 
            				_res[1] instanceof VcpVCard){

            	// The helper's own code is passed through unchanged, so the fields below are
            	// copied even when that code is not VcpResultSuccess.
            	res = (VcpResult)_res[0];
            	// Copies the parsed card's head reference and stamp into the caller's object
            	// instead of replacing it, so references the caller already holds to this vCard
            	// stay valid. The property nodes themselves are shared, not duplicated.
            	vCard.FirstProperty = ((VcpVCard)_res[1]).FirstProperty;
            	vCard.Stamp = ((VcpVCard)_res[1]).Stamp;
            }
        }else{
            // A null target card is rejected before any parsing work is done.
            res = VcpResult.VcpResultInvArg; 
        }
        return  res;
    }

    /**
     * Assemblies vCard in memory structure to string
     *
     * @param vCard             vCard which to be assembled to string
     * @param vCardVer          vCard version to which vCard conforms
     * @param vCardString       Holder, at which the result is assigned
     *                          
     * 
     * @return                  VcpResultInvArg when no result holder is passed,
     *                          otherwise the result of the vCard writer
     */
    
    public  VcpResult VcpAssemblyVCard (VcpVCard vCard, VcpVCardVersion vCardVer, 
			  	 						Databyte []vCardString) 
    {
        // Defaults to InvArg, which is what callers get when no usable holder is supplied.
        VcpResult res = VcpResult.VcpResultInvArg;
        		
        // Only the holder array is checked here: it must exist and have at least one slot to
        // receive the output. The card and the version are passed to the writer unchecked, and the
        // writer's result is returned as is.
        if(null != vCardString && vCardString.length > 0 ){

            res = VcpVCardWriter.VcpAssemblyVCard(vCard, vCardVer, vCardString);
        }
        return res;
    }


	//***************************************************************************************************************
    //         VCP Enumerator / Finder
    //***************************************************************************************************************

	public void VcpInitEnumerator(VcpVCard vCard, VcpPropertyType propType,
			VcpQualifierFlag qualifiersMask, VcpEnumerator enumerator) {
		// The flag object is reduced to its raw int bits before delegation, so the enumerator sees
		// only the mask value and not the wrapper. Unlike VcpFindProperty, this method takes the
		// mask as a VcpQualifierFlag.
		VcpEnumerator.VcpInitEnumerator(vCard, propType, qualifiersMask.toInt(), enumerator);
	}


	public VcpProperty VcpEnumerate(VcpEnumerator enumerator) {
		// Each call advances the state kept in the enumerator passed in, so that object must first
		// be prepared by VcpInitEnumerator.
		return VcpEnumerator.VcpEnumerate(enumerator);
	}

    /**
     * Finds property in vCard and returns it
     *
     * @param vCard            vCard 
     * @param propType         Type of property to find  
     * @param qualifiersMask   Qualifiers 
     *                          
     * @return                 Found property            
     */
  
	public VcpProperty VcpFindProperty(VcpVCard vCard, 
								 	   VcpPropertyType propType, 
								 	   int qualifiersMask) 
    {	
        // Takes the qualifier mask as a raw int, for example VcpQualifierFlagWork |
        // VcpQualifierFlagHome = 2 | 4 = 6.
        return VcpEnumerator.VcpFindProperty(vCard, propType, qualifiersMask); 
    }


	//***************************************************************************************
	//			VCP Accessors
	// **************************************************************************************
    
    
    /** 
     * Returns property type 
     * 
     * @param prop              Property 
     *                          
     * @return                  Property type            
     */
    public VcpPropertyType VcpGetPropertyType(VcpProperty prop){
        return VcpVCardAccessors.VcpGetPropertyType(prop);
    }
    
    /** 
     * Returns value type of a property
     * 
     * @param prop              Property 
     *                          
     * @return                  Value type            
     */
    public VcpValueType VcpGetValueType(VcpProperty prop){
        return VcpVCardAccessors.VcpGetValueType(prop);
    }
    
    
    /** 
     * Validate given value type for given property type
     * 
     * 
     * @param valueType			Value type as is defined by VCP specification
     * @param propType  		Property type to be validated with given value type
     *                          
     * @return                  TRUE  => Given value type is proper for given property type
     *                          FALSE => Invalid mutual property type and value type
     *                          in this case it's the Caller responsibility either 
     *                          to change property type or value type to consistent one.
     */

    public boolean VcpIsProperValueType(VcpValueType valueType, 
    								 VcpPropertyType propType){
        return VcpVCardAccessors.VcpIsProperValueType(valueType, propType);
    }
    
    /** 
     * Accepts property of VcpValueTypeUrl value type and 
     * returns its url value.
     * 
     * @param prop				Simple vCardProperty          
     * @return                  URL location as string, or null
     *                          
     */
    public String VcpGetUrl(VcpProperty prop){
    	// The accessor returns a Databyte. A null result stays null, and anything else is turned
    	// into a Java String with toString. The other text getters below follow the same pattern.
    	Databyte res = VcpVCardAccessors.VcpGetUrl(prop);
    	return res == null ? null : res.toString();
    }
    
    /** 
     * Accepts property of VcpValueTypeBinary value and 
     * returns its binary value and size
     * 
     * 
     * @param prop				Simple vCardProperty          
     * @return                  Binary value in a VcpBinary structure
     *                          
     */
    public VcpBinary VcpGetBinary(VcpProperty prop) {
        return VcpVCardAccessors.VcpGetBinary(prop);
    }
    
    /** 
     * Accepts property of VcpValueTypeSingleText value type and
     * returns its text value
     * 
     * 
     * @param prop				Simple vCardProperty          
     * @return                  Text value as string, or null
    */
    public String VcpGetSingleText(VcpProperty prop){
    	Databyte res = VcpVCardAccessors.VcpGetSingleText(prop);
    	return res == null ? null : res.toString();
    }
    
    /** 
     * Accepts property of VcpValueTypeCompoundText
     *  value type and returns the text of the requested compound part.
     * 
     * @param prop			Complex vCardProperty          
     * @param compoundIndex	Specific part index
     *                          
     * @return              Text of the compound part, or null            
     */
    public String VcpGetCompoundText(VcpProperty prop, int compoundIndex){
    	// compoundIndex is normally a toInt() value of one of the compound index enums at the end
    	// of this class, for example VcpNCompoundIndexGiven.toInt() = 1.
    	Databyte res = VcpVCardAccessors.VcpGetCompoundText(prop, compoundIndex);
    	return res == null ? null : res.toString();
    }
    
    /** 
     *  Return property type specific count of accessible 
     *  parts of complex Compound value type
     * 
     *  @param propertyType    Property type          
     *  
     *  @return                Part type specific count of accessible parts of 
     *                         VcpValueCompound type
     */
    public int VcpGetCompoundPartsCount(VcpPropertyType propertyType){
        // The count depends only on the property type, not on a particular property, so it can be
        // used to size loops over compound indexes before any property exists.
        return VcpVCardAccessors.VcpGetCompoundPartsCount(propertyType);
    }

    /** 
     * Accepts property of VcpValueTypeMultipleText
     * value type and returns value specified by index of compound part of  
     * Multiple text (i.e. Addr parts, multiple text structure of N).
     * 
     * 
     * @param prop						Complex vCardProperty
     * @param compoundIndex             Part index of VcpValueMultiple container
     *                                  compound part which in turn contain multiple value type  
     * @param multipleIndex             Specific index of the continuous multiple 
     *                                  text parts of VcpValueMultiple type
     *
     * @return                          Multiple compound value as string, or null 
     */
    public String VcpGetMultipleText(VcpProperty prop, int compoundIndex, int multipleIndex){
    	// Takes two indexes: compoundIndex selects the compound part, and multipleIndex selects
    	// the text piece inside it, counted by VcpGetMultiplePartsCount.
    	Databyte res = VcpVCardAccessors.VcpGetMultipleText(prop, compoundIndex, multipleIndex);
    	return res == null ? null : res.toString();
    }

    /** 
     * Returns count of a sequential pieces of text within a property
     * 
     * 
     * @param prop						Complex vCardProperty for which to
     *                                  get a multiple parts count.
     * @param compoundIndex             Index of a compound part, which contains multiple text.   
     * 
     * @return                Count of the multiple parts                 
     */
    public int VcpGetMultiplePartsCount(VcpProperty prop, 
    								 int compoundIndex) {
        return VcpVCardAccessors.VcpGetMultiplePartsCount(prop, compoundIndex);
    }
    
    /** 
     * Checks qualifiers set for a property
     * 
     * 
     * @param prop						Property
     * @param qualifierMask           	Qualifiers
     * 
     * @return                 TRUE means any given qualifier is set within a QualifiersMask,
     *                          FALSE - none of the given qualifier set in a 
     *                          property qualifiers mask.
     */
    public boolean VcpHasQualifaers(VcpProperty prop, int qualifierMask) {
        // qualifierMask is a raw int bit set built from the VcpQualifierFlag constants, for
        // example VcpQualifierFlagPref | VcpQualifierFlagCell.
        return VcpVCardAccessors.VcpHasQualifaers(prop, qualifierMask);
    }
    
    /** 
     * Adds given qualifers to the property qualifiers mask
     *
     * 
     * @param prop						Property
     * @param qualifierMask           	Qualifiers   
     * 
     */
    public void VcpAddQualifaers(int qualifierMask, VcpProperty prop){
        // Note the argument order: mask first, then property. It is the reverse of
        // VcpHasQualifaers.
        VcpVCardAccessors.VcpAddQualifaers(qualifierMask, prop);
    }

    /** 
     * Removes given qualifers from the property qualifiers mask
     * 
     * 
     * @param prop						Property
     * @param qualifierMask           	Qualifiers
     * 
     */
    public void VcpClearQualifiers(int qualifierMask, VcpProperty prop){
        VcpVCardAccessors.VcpClearQualifiers(qualifierMask, prop);
    }
    
    
    /** 
     * Get property's character set previously set or parsed from string
     * 
     *                   
     * @param prop						Property
     *                          
     * @return                 Character set string, or null
     */
    public String VcpGetCharset(VcpProperty prop){
    	Databyte res = VcpVCardAccessors.VcpGetCharset(prop);
    	return res == null ? null : res.toString();
    }
    
    /** 
     * Set current property with given character set  
     * 
     *  
     * 
     * @param prop						Property
     * @param charSet                   Character set to be set             
     */
    public void VcpSetCharset(String charSet, VcpProperty prop){
        // The String is wrapped in a new Databyte before being handed to the accessor. The setters
        // below wrap their text arguments the same way.
        VcpVCardAccessors.VcpSetCharset(new Databyte(charSet), prop);
    }

    /** 
     * Get current property's language previously 
     * set or parsed from vCard string
     * 
     *                   
     * @param prop						Property
     * 
     * @return                 Language string, or null
     */
    public String VcpGetLanguage(VcpProperty prop){
    	Databyte res = VcpVCardAccessors.VcpGetLanguage(prop);
    	return res == null ? null : res.toString();
    }
    
    /** 
     * Set current property with given language        
     * 
     * @param prop						Property
     * @param language           	Language
     *                  
     */
    public void VcpSetLanguage(String language, VcpProperty prop){
        VcpVCardAccessors.VcpSetLanguage(new Databyte(language), prop);
    }


	//***************************************************************************************************************
    //      Add methods
    //***************************************************************************************************************
    	
    
    /** 
     * Creates empty property. A caller must
     * dispose it as long as prop will be no longer required
     * 
     * 
     * @param propType						Property type which to create
     * 
     * @param prop                 Holder, at which the resultant property is returned
     *
     * @return                  VcpResultSuccess on success
     *                          VcpResultInvArg on invalid arguments passed
     *                          VcpResultNoMem on not enough memory
     */
    public  VcpResult VcpCreateProperty (VcpPropertyType propType, VcpProperty []prop){
        // The new property is returned through the first slot of the caller's array, and the
        // call's outcome is the returned code.
        return VcpVCardAccessors.VcpCreateProperty(propType, prop);
    }

    /** 
     * Add property at VCard end
     * 
     * 
     * @param prop						Property to append
     * @param vCard                    vCard to which a property should be appended
     * 
     * @return                  VcpResultSuccess on success
     *                          VcpResultInvArg on invalid arguments passed
     *                         
     */
    public VcpResult VcpAppendProperty(VcpProperty prop, VcpVCard vCard){
        // Appends to the end of the card's property chain, which is linked through NextProp and
        // PrevProp from FirstProperty.
        return VcpVCardAccessors.VcpAppendProperty(prop, vCard);
    }
    
    /** 
     * Remove property from VCard but does not dispose
     * 
     * 
     * @param prop						Property
     * @param vCard                    vCard 
     * 
     * @return                  VcpResultSuccess on success
     *                          VcpResultInvArg on invalid arguments passed
     */
    public VcpResult VcpRemoveProperty(VcpProperty prop, VcpVCard vCard){
        // Only unlinks the property, so the caller still owns it and must either append it again
        // or pass it to VcpFreeProperty.
        return VcpVCardAccessors.VcpRemoveProperty(prop, vCard);
    }
    

    /** 
     * Frees memory occupied by a property once it is 
     * not used and was detached from any vCard by VcpRemoveProperty. 
     * 
     * @param prop						Property
     * 
     */
    public void VcpFreeProperty(VcpProperty prop)
    {
        // Unlike the other property operations, this goes to VcpParserImpl instead of the
        // accessors. It is meant for properties that are already detached.
        VcpParserImpl.VcpFreeProperty(prop);
    }
    

    /** 
     * Accepts property of VcpValueTypeSingleText value type 
	 *  and sets its text value. 
     * 
     *                                     
     * @param value						Text value to set
     * @param prop					    Property which holds simple value type
     * 
     * @return                 VcpResultSuccess on success
     *                          VcpResultInvArg on invalid arguments passed
     */
    public VcpResult VcpSetSingleText (String value, VcpProperty  prop)
    {
        return VcpVCardAccessors.VcpSetSingleText(new Databyte(value), prop);
    }


    /** 
     * Accepts property of VcpValueTypeCompoundText value type 
	 * and sets the text value of requested compound part.
     * 
     * @param compoundIndex				Compound index
     * @param prop						Property
     * @param value						Text value to set
     * 
     *  
     *  @return                 VcpResultSuccess on success
     *                          VcpResultInvArg on invalid arguments passed
     *
     */
    public VcpResult VcpSetCompoundText (int compoundIndex, VcpProperty prop, String value)
    {
        // Argument order here is index, property, then value, unlike VcpSetSingleText, which takes
        // value first.
        return VcpVCardAccessors.VcpSetCompoundText(compoundIndex,prop,new Databyte(value));
    }




    /** 
     * Appends single value type text to the existing multiple compound part. 
     * 
     * @param value						Text to append 
     * 
     * @param prop						Complex vCardProperty 
     * 
     * @param compoundIndex             Index of container which contain Multiple Value,
     *                              	Where compound may be AddrPart of Address, or Name part of N property        
     * 
     * @return                 VcpResultSuccess on success
     *                         VcpResultInvArg on invalid arguments passed
     *                              
     */
    public VcpResult VcpAppendMultipleText(String value, VcpProperty prop, 
    							int compoundIndex) {
        
        // Adds one more piece to the multiple text held at compoundIndex, for example another
        // street line in VcpAddrCompoundIndexStreet = 2.
        return VcpVCardAccessors.VcpAppendMultipleText(
        		new Databyte(value), prop, compoundIndex);
    }

    /** 
     * Clears selected multiple text part, which may contains
     * one or more continuous multiple text sequences
     * 
     * 
     * @param prop						Complex vCardProperty which
     * 									holds given multiple property.
     * @param compoundIndex             Index of a compound part, which has the multipleIndex part
     * @param discardOffset             Offset within compound part, from which sequence should be 
     *         							discarded (cleared)
     * @return                 VcpResultSuccess on success
     *                         VcpResultInvArg on invalid arguments passed
     */
    public VcpResult VcpClearMultipleTextValue(VcpProperty prop, 
    							     int compoundIndex, int discardOffset) 
    {
        // discardOffset counts pieces within the compound part. Pieces from that offset onward are
        // the ones cleared.
        return VcpVCardAccessors.VcpClearMultipleTextValue(
        		prop, compoundIndex, discardOffset);
    }


    // *********************************************************************
    // *	Defines
    // *************************************************************************
    
    /**
     * VcpVCardVersion
     * 
     * vCard versions to support for the VCP assambler API.
     */
    public enum VcpVCardVersion 
    {
        /**
         * toInt returns the ordinal, so the order of these constants is their numeric value:
         * VcpVCardVersion21 is 0 and VcpVCardVersion30 is 1. Reordering them changes what the
         * writer receives.
         */
        VcpVCardVersion21,      // vCard 2.1 MIME type "text/x-vCard"
        VcpVCardVersion30;      // vCard 3.0 MIME type "text/vCard" (RFC2426, RFC2425)

		public int toInt() {
			return ordinal();
		}

    }

    /**
     * The method returns build internal number
     * 
     * 
     * @return Internal build number
     *
     */
	public int VcpRevision() {
		// Delegates to a static method on VcpParserImpl, so no parser instance state is involved.
		return VcpParserImpl.VcpRevision();
	}
    
    /**
     * VcpResult
     * 
     * vCard Parser API result      
     */
    public enum VcpResult 
    {
        /**
         * Result codes are compared by identity. VcpParseVCard relies on VcpResultFailed as its
         * fallback and on VcpResultInvArg for a null card.
         */
        VcpResultSuccess,
        VcpResultFailed,
        VcpResultInvArg,
        VcpResultNoMem,
 
    }
    
    /**
     * VcpPropertyType
     * vCard property types
     */
    
    public enum VcpPropertyType implements Serializable 
    {        
        /**
         * Indexes are given explicitly rather than taken from ordinals, and fromInt mirrors them
         * case by case. Adding a type means updating both the constructor argument and the switch.
         */
        VcpPropertyTypeN(0),
        VcpPropertyTypeFn(1),
        VcpPropertyTypeTel(2),
        VcpPropertyTypeEmail(3),
        VcpPropertyTypeAdr(4),
        VcpPropertyTypeUrl(5),
        VcpPropertyTypeBday(6),
        VcpPropertyTypeTitle(7),
        VcpPropertyTypeRole(8),
        VcpPropertyTypeOrg(9),
        VcpPropertyTypeNote(10),
        VcpPropertyTypeNickname(11),
        VcpPropertyTypeLabel(12),
        VcpPropertyTypeAgent(13),
        VcpPropertyTypePhoto(14),
        VcpPropertyTypeLogo(15),

        // Count of property types
        VcpPropertyTypesCount(16),

        // Any property type as filter argument
        VcpPropertyTypeAny  (VcpPropertyTypesCount.toInt());

    	/**
    	 * Numeric index set by the constructor. VcpPropertyTypeAny takes VcpPropertyTypesCount's
    	 * index, so both constants hold 16.
    	 */
    	private int _index;
    	
    	private VcpPropertyType(int index){
    		_index = index;
    	}
    	
    	public int toInt(){
    		return _index;
    	}
    	
    	/**
    	 * Maps an index back to its constant, for example 4 to VcpPropertyTypeAdr. Because Any and
    	 * Count share 16, fromInt(16) always yields VcpPropertyTypesCount and never
    	 * VcpPropertyTypeAny.
    	 */
    	public static VcpPropertyType fromInt(int index){
    		VcpPropertyType res;
    		switch(index){
        		case 0:
        			res = VcpPropertyTypeN;
        			break;
        		case 1:
        			res = VcpPropertyTypeFn;
        			break;
        		case 2:
        			res = VcpPropertyTypeTel;
        			break;
        		case 3:
        			res = VcpPropertyTypeEmail;
        			break;
        		case 4:
        			res = VcpPropertyTypeAdr;
        			break;
        		case 5:
        			res = VcpPropertyTypeUrl;
        			break;
        		case 6:
        			res = VcpPropertyTypeBday;
        			break;
        		case 7:
        			res = VcpPropertyTypeTitle;
        			break;
        		case 8:
        			res = VcpPropertyTypeRole;
        			break;
        		case 9:
        			res = VcpPropertyTypeOrg;
        			break;
        		case 10:
        			res = VcpPropertyTypeNote;
        			break;
        		case 11:
        			res = VcpPropertyTypeNickname;
        			break;
        		case 12:
        			res = VcpPropertyTypeLabel;
        			break;
        		case 13:
        			res = VcpPropertyTypeAgent;
        			break;
        		case 14:
        			res = VcpPropertyTypePhoto;
        			break;
        		case 15:
        			res = VcpPropertyTypeLogo;
        			break;
        		case 16:
        			res = VcpPropertyTypesCount;
        			break;
        		// Any value outside 0 to 16, including negatives, ends in an unchecked
        		// RuntimeException rather than a null result.
        		default:
        			throw new RuntimeException("Unknown VcpPropertyType:"+index);
    		}
    		return res;
    	}
    };

    /**
     * VcpValueType
     * Supported value types
     */
    public enum VcpValueType implements Serializable 
    {   
        /**
         * The comments name the VcpValue member each type uses: SingleText and Url share one
         * stored Databyte, while CompoundText, MultipleText and Binary have their own fields.
         */
        VcpValueTypeUndefined,      // Undefined value type
        VcpValueTypeSingleText,     // Single text type
        VcpValueTypeCompoundText,   // Compound text structure
        VcpValueTypeMultipleText,   // Multiple text parts
        VcpValueTypeUrl,            // URL reference, depends on the property type
        VcpValueTypeBinary,         // Potentially uninterpreted binary type
    };
    
    /**
     *	VcpQualifierType
     *
     *	vCard property qualifiers types
     */
    
    public enum VcpQualifierType 
    {
        /**
         * Each qualifier's ordinal is its bit position in VcpQualifierFlag: Pref is bit 0, Work is
         * bit 1, and so on up to Tiff at bit 23. New entries must be inserted with that shift in
         * mind, and at most 32 fit in an int mask.
         */
        VcpQualifierTypePref,
        VcpQualifierTypeWork,
        VcpQualifierTypeHome,
        VcpQualifierTypeVoice,
        VcpQualifierTypeFax,
        VcpQualifierTypeMsg,
        VcpQualifierTypeCell,
        VcpQualifierTypePager,
        VcpQualifierTypeBbs,
        VcpQualifierTypeModem,
        VcpQualifierTypeCar,
        VcpQualifierTypeIsdn,
        VcpQualifierTypeVideo,
        VcpQualifierTypeInternet,
        VcpQualifierTypeX400,
        VcpQualifierTypeDom,
        VcpQualifierTypeIntl,
        VcpQualifierTypePostal,
        VcpQualifierTypeParcel,
        VcpQualifierTypeBmp,
        VcpQualifierTypeGif,
        VcpQualifierTypeJpeg,
        VcpQualifierTypePng,
        VcpQualifierTypeTiff,
        
        // Count of qualifier types
        VcpQualifierTypesCount;
        
        /**
         * Converts an ordinal back to a constant using the values() array, which includes
         * VcpQualifierTypesCount. So fromInt(24) returns that count entry.
         */
        public static VcpQualifierType fromInt(int value){
        	VcpQualifierType[] values = values();
        	// Only the upper bound is checked. A negative value passes this test, and the array
        	// access then throws ArrayIndexOutOfBoundsException.
        	if(value >= values.length){
        			throw new RuntimeException("Unknown VcpQualifierType: "+value);
        	}
        	return values[value];
        }

		public int toInt() {
			return ordinal();
		}
    };

    /**
     * VcpQualifierFlag
     * VcpQualifierFlag class contains Qualifier Flag values for simple operation as for
     * set flags. It is done by defining bit field supporting up
     * to Int size count of qualifiers in accordance with Qualifiers 
     * defined in VcpQualifierTypes.
     */
    public static class VcpQualifierFlag implements Serializable 
    {
		private static final long serialVersionUID = -196410719106193505L;
		/**
		 * Each flag is 1 shifted by the qualifier's ordinal, so the flags are distinct single
		 * bits: Pref = 1, Work = 2, Home = 4, Voice = 8. Masks combine them with |.
		 */
		public static final int VcpQualifierFlagPref = 
						   1 << (VcpQualifierType.VcpQualifierTypePref.toInt());
		
		public static final int VcpQualifierFlagWork = 
						   1 << (VcpQualifierType.VcpQualifierTypeWork.toInt());
		
		public static final int VcpQualifierFlagHome = 
						   1 << (VcpQualifierType.VcpQualifierTypeHome.toInt());
		
		public static final int VcpQualifierFlagVoice = 
						   1 << (VcpQualifierType.VcpQualifierTypeVoice.toInt());
		
		public static final int VcpQualifierFlagFax = 
						   1 << (VcpQualifierType.VcpQualifierTypeFax.toInt());
		
		public static final int VcpQualifierFlagMsg = 
						   1 << (VcpQualifierType.VcpQualifierTypeMsg.toInt());
		
		public static final int VcpQualifierFlagCell = 
						   1 << (VcpQualifierType.VcpQualifierTypeCell.toInt());
		
		public static final int VcpQualifierFlagPager = 
						   1 << (VcpQualifierType.VcpQualifierTypePager.toInt());
		
		public static final int VcpQualifierFlagBbs = 
						   1 << (VcpQualifierType.VcpQualifierTypeBbs.toInt());
		
		public static final int VcpQualifierFlagModem = 
						   1 << (VcpQualifierType.VcpQualifierTypeModem.toInt());
		
		public static final int VcpQualifierFlagCar = 
						   1 << (VcpQualifierType.VcpQualifierTypeCar.toInt());
		
		public static final int VcpQualifierFlagIsdn = 
						   1 << (VcpQualifierType.VcpQualifierTypeIsdn.toInt());
		
		public static final int VcpQualifierFlagVideo = 
						   1 << (VcpQualifierType.VcpQualifierTypeVideo.toInt());
		
		public static final int VcpQualifierFlagInternet = 
						   1 << (VcpQualifierType.VcpQualifierTypeInternet.toInt());
		
		public static final int VcpQualifierFlagX400 = 
						   1 << (VcpQualifierType.VcpQualifierTypeX400.toInt());

		public static final int VcpQualifierFlagDom = 
						   1 << (VcpQualifierType.VcpQualifierTypeDom.toInt());
		
		public static final int VcpQualifierFlagIntl = 
						   1 << (VcpQualifierType.VcpQualifierTypeIntl.toInt());
		
		public static final int VcpQualifierFlagPostal = 
						   1 << (VcpQualifierType.VcpQualifierTypePostal.toInt());
		
		public static final int VcpQualifierFlagParcel = 
						   1 << (VcpQualifierType.VcpQualifierTypeParcel.toInt());
		
		public static final int VcpQualifierFlagBmp = 
						   1 << (VcpQualifierType.VcpQualifierTypeBmp.toInt());
		
		public static final int VcpQualifierFlagGif = 
						   1 << (VcpQualifierType.VcpQualifierTypeGif.toInt());
		
		public static final int VcpQualifierFlagJpeg = 
						   1 << (VcpQualifierType.VcpQualifierTypeJpeg.toInt());
		
		public static final int VcpQualifierFlagPng = 
						   1 << (VcpQualifierType.VcpQualifierTypePng.toInt());
		
		/**
		 * Tiff is the highest bit in use: 1 << 23 = 8388608. The full set of defined flags is
		 * therefore 0xFFFFFF.
		 */
		public static final int VcpQualifierFlagTiff = 
						   1 << (VcpQualifierType.VcpQualifierTypeTiff.toInt());


		/**
		 * Current bit set. The constructor seeds it, and the methods below only change it
		 * bit-wise.
		 */
		private int _flags = 0;
		
		public VcpQualifierFlag(int flags) {
			_flags = flags;
		}

		/**
		 * Sets the given bits and leaves the others as they were. Example: 2 (Work) with
		 * addFlags(4) gives 6.
		 */
		public void addFlags(int flags){
			_flags |= flags;
		}
		
		/**
		 * Clears only the given bits. Example: 6 (Work|Home) with clearFlags(4) gives 2, and
		 * clearing bits that are not set leaves the value unchanged.
		 */
		public void clearFlags(int flags){
			_flags &= ~flags;
		}
		
		public int toInt(){
			return _flags;
		}
		
		/**
		 * Every call builds a new wrapper, so two results for the same bits are separate objects
		 * that do not share later changes.
		 */
		public static VcpQualifierFlag fromInt(int flags){
			return new VcpQualifierFlag(flags);
		}
    };


    /**
     * VcpNCompoundIndex
     * indexes of compound parts of N value type
     */
    
    public enum VcpNCompoundIndex {                     // VcpMultipleText contained by:
        /**
         * Positions within an N value's compound parts, in vCard order, passed as compoundIndex
         * through toInt(): Family 0, Given 1, Middle 2, Prefix 3, Suffix 4. The count entry, 5,
         * bounds loops.
         */
        VcpNCompoundIndexFamily,                        //      VcpCompoundText
        VcpNCompoundIndexGiven,
        VcpNCompoundIndexMiddle,
        VcpNCompoundIndexPrefix,
        VcpNCompoundIndexSuffix,
        VcpNCompoundIndexesCount;                       // Count definition for loop use
        
        public int toInt(){
        	return ordinal();
        }
    };
    
    

    /** 
     * VcpOrgCompoundIndex
     * indexes of compound parts of ORG value type
     */
    
    public enum VcpOrgCompoundIndex {                   // VcpMultipleText contained by:
        /**
         * ORG compound positions: Name 0, then Unit1 to Unit3 at 1 to 3. The count entry is 4.
         */
        VcpOrgCompoundIndexName,                        //     VcpCompoundText
        VcpOrgCompoundIndexUnit1,
        VcpOrgCompoundIndexUnit2,
        VcpOrgCompoundIndexUnit3,
        VcpOrgCompoundIndexesCount;                     // Count definition for loop use
   
        public int toInt(){
        	return ordinal();
        }
    };

    
    
    /**
     * VcpAddrCompoundIndex
     * Indexes of the compound parts of ADR property
     *
     */
    public enum VcpAddrCompoundIndex {
        /**
         * ADR compound positions run from PostOfficeBox 0 to Country 6. The count entry, 7, is the
         * loop bound for walking all parts.
         */
        VcpAddrCompoundIndexPostOfficeBox,              // VcpMultipleText contained by:
        VcpAddrCompoundIndexExtAddr,                    //     VcpCompoundText
        VcpAddrCompoundIndexStreet,
        VcpAddrCompoundIndexCity,
        VcpAddrCompoundIndexState,
        VcpAddrCompoundIndexZip,
        VcpAddrCompoundIndexCountry,
        VcpAddrCompoundIndexesCount;                    // Count definition for loop use

        public int toInt(){
        	return ordinal();
        }
    };
    
    

    // ************************************************************
    //		VCP Invalid Values
    // *************************************************************
    
    /**
     * VcpInvalid
     * Invalid values
     */
    public static class VcpInvalid 
    {
    	/**
    	 * Sentinel for a time field with no value. It is negative so that it cannot be confused
    	 * with a real date or time component.
    	 */
    	public static final int VcpInvalidTimeValue = -1;
    };

    
    /**
     * VcpProperty
     * vCard property structure
     */
    public static class VcpProperty implements Serializable 
    {
		private static final long serialVersionUID = -4128881753762661835L;

		/**
		 * Which VcpValue member is meaningful depends on ValueType, not on PropType alone.
		 * VcpIsProperValueType checks whether a pairing is allowed.
		 */
		public VcpPropertyType PropType;                // property type
				                             
        /**
         * Held as a VcpQualifierFlag object, while the facade's qualifier methods take and pass
         * raw int masks.
         */
        public VcpQualifierFlag QualifiersMask;  // bits mask of supported property qualifiers. See VcpQualifierType
        public VcpValue Value;        // property value holder

        public Databyte CharSet;              // character set of the property
        public Databyte Language;              // language of the property

        public VcpValueType ValueType;            // property value type, determine value element in value holder
        			                      // refer to VcpValueType

		public VcpProperty NextProp;    // next property within vCard
        
		/**
		 * Together with NextProp, this links the properties of one card in order. A property that
		 * has been removed must be relinked or freed by its owner.
		 */
		public VcpProperty PrevProp;    // previous property within vCard
        
    };


    // ************************************************************
    //		VCP Value structures
    // *************************************************************
    
    
    /** 
     * The structure describes data types to address large data 
     * chunks for multimedia and other binary type.
     *
     */
    
    public static class VcpBinary implements Serializable {
		private static final long serialVersionUID = 8722663379535513933L;
		
		/**
		 * The size is kept beside the Data buffer instead of being derived from it, so the two
		 * must be kept in step when either changes.
		 */
		public int DataSize;
		public Databyte Data;
	};

    
    /**
     *  The structure describes a date and time value.
     *
     */
    public static class VcpDateTime 
    {
        /**
         * Plain holder of date and time fields. It is not Serializable, unlike the other value
         * structures here.
         */
        public int Year;
        public int Month;
        public int Day;
        public int Hour;
        public int Minute;
        public int Second;
    };
    

    
    /**
     * VcpMultipleText
     * Multiple free text, a sequence of single text parts.
     * Used generally, may be used also for N, Org, Addr, or as single part for Address
     */
    public static class VcpMultipleText implements Serializable 
    {   
		private static final long serialVersionUID = -3027355360745750860L;
        /**
         * Despite the class name, each part is a VcpCompoundText. PartsCount is stored separately
         * from the array's length.
         */
        public VcpCompoundText Parts[];           /* array of text parts */
        public int PartsCount;                  /* count of text parts */
    };

    
    /**
     * VcpCompoundText
     * Compound Text provides access to compound text parts
     * used in complex properties.
     */
    
    public static class VcpCompoundText implements Serializable 
    {
		private static final long serialVersionUID = -5870752450198082295L;

		/**
		 * FieldsCount is kept separately from Fields.length and is what the count accessors report
		 * against.
		 */
		public Databyte Fields[];    // array of text parts
    
        public int FieldsCount; // count of text parts
    };

    
    /**
     * VcpValue
     * 
     * vCard structured field data accessor
     * Combine structured property field data representations.
     * Single text and URL share the same storage.
     */ 
    
    public static class VcpValue implements Serializable 
    {
		private static final long serialVersionUID = -436616126007043849L;
		/**
		 * One slot backs both single text and URL values, so setting either one replaces the
		 * other. For example, setUrl after setSingleText makes getSingleText return the URL.
		 */
		private  Databyte _data;
		public Databyte getSingleText() {return _data;}
		public void setSingleText(Databyte value) {_data = value;}
		public Databyte getUrl() {return _data;}
		public void setUrl(Databyte value) {_data = value;}
		/**
		 * Holders for the other value shapes, each present from the start. They sit beside the
		 * shared slot, and which one is filled follows the owning property's ValueType.
		 */
		public VcpMultipleText MultipleText = new VcpMultipleText();
		public VcpCompoundText CompoundText = new VcpCompoundText();
		public VcpBinary Binary = new VcpBinary();
    };


    /**
     * VcpVCard
     * Represents vCard as list of fields.
     * Arranged in sequence with the same order as it was parsed or created.
     */
    
    public static class VcpVCard implements Serializable 
    {
		private static final long serialVersionUID = 6644031298043801861L;

		/**
		 * Copied from the parsed card in VcpParseVCard alongside FirstProperty.
		 */
		public int Stamp;           /* any caller defined value */
        
    	/**
    	 * Head of the doubly linked property chain. It is the starting point for enumeration,
    	 * appending and writing.
    	 */
    	public VcpProperty FirstProperty;    // first property of vCard
        
    };

}
