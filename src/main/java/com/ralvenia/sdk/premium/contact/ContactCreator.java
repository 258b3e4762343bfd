/*
 * Extracts contact fields from a parsed vCard and hands the writing of the contact to a
 * platform-specific subclass. getInstance picks one implementation from SdkUtils.buildVersion and
 * caches it, and callers then use prepareIntent to turn a card into an Intent. Each static helper
 * takes a VcpParser and a VcpVCard and returns a list of strings. Most find at most one entry with
 * VcpFindProperty, by property type and qualifier flags. The Other variants instead walk the
 * card's property chain from FirstProperty through NextProp, so they may return several entries.
 * Every helper returns an empty list when the card is null or has no properties, so callers can
 * loop over the result without checks.
 */
package com.ralvenia.sdk.premium.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralvenia.sdk.utils.SdkUtils;
import com.garvofen.vcp.VcpParser;

import java.util.ArrayList;
import java.util.List;

/**
 * This class creates a contact using the Android phonebook.
 */
public abstract class ContactCreator
{
    /**
     * Cached implementation, created on the first getInstance call and reused afterwards; this
     * class never resets it.
     */
    private static ContactCreator sInstance = null;

    public static String EXTRA_CONTACT = "contact_row";

    public static ContactCreator getInstance()
    {
        if (sInstance == null)
        {
            // Values below 5 select ContactCreatorSdk3_4 and all others select ContactCreatorSdk5.
            // The choice is made once, so a later change to buildVersion does not affect an
            // instance already cached.
            if (SdkUtils.buildVersion < 5)
                sInstance = new ContactCreatorSdk3_4();
            else
                sInstance = new ContactCreatorSdk5();
        }
        return sInstance;
    }

    /**
     * Builds an Intent for a parsed card. The Sdk3_4 implementation writes the contact first and
     * returns an edit Intent, or returns null if writing fails.
     */
    public abstract Intent prepareIntent(Context context, VcpParser.VcpVCard parser);

    /**
     * Variant that takes raw vCard text. The Sdk3_4 implementation parses the text with
     * SdkUtils.parse_vCard and delegates to the card overload.
     */
    public abstract Intent prepareIntent(Activity activity, String rawString, Class<? extends Activity> waitactivity);

    /**
     * Prefers the FN text and falls back to the N family and given parts only when FN is null or
     * empty. Never returns null: a card with neither yields an empty string. Example: with no FN,
     * family Doe and given Jo give Doe Jo.
     */
    public static String getName(VcpParser parser, VcpParser.VcpVCard card)
    {
        String res = getNameFromVcardFN(parser, card);
        if (res == null || res.length() == 0)
        {
            res = getNameFromVcardN(parser, card);
        }
        if (res == null) res = "";
        return res;
    }

    public static List<String> getPhoneHome(VcpParser parser, VcpParser.VcpVCard card)
    {
        VcpParser.VcpProperty property;

        List<String> res = new ArrayList<String>();
        if (card != null && card.FirstProperty != null)
        {
            // VcpFindProperty returns a single property, so at most one home number is returned
            // even if the card lists several.
            property = parser.VcpFindProperty(card, VcpParser.VcpPropertyType.VcpPropertyTypeTel, VcpParser.VcpQualifierFlag.VcpQualifierFlagHome);
            if (property != null)
            {
                res.add(parser.VcpGetSingleText(property));
            }
        }
        return res;
    }

    public static List<String> getPhoneMobile(VcpParser parser, VcpParser.VcpVCard card)
    {
        VcpParser.VcpProperty property;

        List<String> res = new ArrayList<String>();
        if (card != null && card.FirstProperty != null)
        {
            // Same lookup as the home number, with the Cell qualifier; only the one property the
            // parser finds is used.
            property = parser.VcpFindProperty(card, VcpParser.VcpPropertyType.VcpPropertyTypeTel, VcpParser.VcpQualifierFlag.VcpQualifierFlagCell);
            if (property != null)
            {
                res.add(parser.VcpGetSingleText(property));
            }
        }
        return res;
    }

    public static List<String> getPhoneWork(VcpParser parser, VcpParser.VcpVCard card)
    {
        VcpParser.VcpProperty property;

        List<String> res = new ArrayList<String>();
        if (card != null && card.FirstProperty != null)
        {
            property = parser.VcpFindProperty(card, VcpParser.VcpPropertyType.VcpPropertyTypeTel, VcpParser.VcpQualifierFlag.VcpQualifierFlagWork);
            if (property != null)
            {
                res.add(parser.VcpGetSingleText(property));
            }
        }
        return res;
    }

    public static List<String> getPhoneOther(VcpParser parser, VcpParser.VcpVCard card)
    {
        VcpParser.VcpProperty property;

        List<String> res = new ArrayList<String>();
        if (card != null && card.FirstProperty != null)
        {
            // Walks the whole linked list instead of using VcpFindProperty, so every matching
            // number is collected, not just the first.
            property = card.FirstProperty;
            while (property != null)
            {
                if (VcpParser.VcpPropertyType.VcpPropertyTypeTel == property.PropType)
                {
                    // Only TEL entries with a completely empty qualifier mask count here, so a
                    // number carrying any flag is left to the qualified lookups.
                    if (0 == property.QualifiersMask.toInt())
                    {
                        res.add(parser.VcpGetSingleText(property));
                    }
                }
                property = property.NextProp;
            }
        }
        return res;
    }

    public static List<String> getPhonePager(VcpParser parser, VcpParser.VcpVCard card)
    {
        VcpParser.VcpProperty property;

        List<String> res = new ArrayList<String>();
        if (card != null && card.FirstProperty != null)
        {
            // Find property for pager qualifier
            property = parser.VcpFindProperty(card, VcpParser.VcpPropertyType.VcpPropertyTypeTel, VcpParser.VcpQualifierFlag.VcpQualifierFlagPager);
            if (property != null)
            {
                res.add(parser.VcpGetSingleText(property));
            }
        }
        return res;
    }

    public static List<String> getPhoneFaxHome(VcpParser parser, VcpParser.VcpVCard card)
    {
        VcpParser.VcpProperty property;

        List<String> res = new ArrayList<String>();
        if (card != null && card.FirstProperty != null)
        {
            // Fax and Home are combined with bitwise OR, so the lookup asks for a number carrying
            // both flags; how partial matches are treated depends on VcpFindProperty.
            property = parser.VcpFindProperty(card, VcpParser.VcpPropertyType.VcpPropertyTypeTel, VcpParser.VcpQualifierFlag.VcpQualifierFlagFax | VcpParser.VcpQualifierFlag.VcpQualifierFlagHome);
            if (property != null)
            {
                res.add(parser.VcpGetSingleText(property));
            }
        }
        return res;
    }

    public static List<String> getPhoneFaxWork(VcpParser parser, VcpParser.VcpVCard card)
    {
        VcpParser.VcpProperty property;

        List<String> res = new ArrayList<String>();
        if (card != null && card.FirstProperty != null)
        {
            // Same combined-mask lookup as the home fax, with the Work bit in place of Home.
            property = parser.VcpFindProperty(card, VcpParser.VcpPropertyType.VcpPropertyTypeTel, VcpParser.VcpQualifierFlag.VcpQualifierFlagFax | VcpParser.VcpQualifierFlag.VcpQualifierFlagWork);
            if (property != null)
            {
                res.add(parser.VcpGetSingleText(property));
            }
        }
        return res;
    }

    public static List<String> getEmailHome(VcpParser parser, VcpParser.VcpVCard card)
    {
        VcpParser.VcpProperty property;

        List<String> res = new ArrayList<String>();
        if (card != null && card.FirstProperty != null)
        {
            property = parser.VcpFindProperty(card, VcpParser.VcpPropertyType.VcpPropertyTypeEmail, VcpParser.VcpQualifierFlag.VcpQualifierFlagHome);
            if (property != null)
            {
                res.add(parser.VcpGetSingleText(property));
            }
        }
        return res;
    }

    public static List<String> getEmailWork(VcpParser parser, VcpParser.VcpVCard card)
    {
        VcpParser.VcpProperty property;

        List<String> res = new ArrayList<String>();
        if (card != null && card.FirstProperty != null)
        {
            property = parser.VcpFindProperty(card, VcpParser.VcpPropertyType.VcpPropertyTypeEmail, VcpParser.VcpQualifierFlag.VcpQualifierFlagWork);
            if (property != null)
            {
                res.add(parser.VcpGetSingleText(property));
            }
        }
        return res;
    }

    public static List<String> getEmailOther(VcpParser parser, VcpParser.VcpVCard card)
    {
        VcpParser.VcpProperty property;

        List<String> res = new ArrayList<String>();
        if (card != null && card.FirstProperty != null)
        {
            property = card.FirstProperty;
            while (property != null)
            {
                if (VcpParser.VcpPropertyType.VcpPropertyTypeEmail == property.PropType)
                {
                    // Unlike the phone and address Other helpers, an email here only has to lack
                    // the Work and Home bits, so an email with some other qualifier still counts.
                    // Example: a mask with only the Work bit set gives a nonzero AND, so that
                    // email is skipped.
                    if (0 == (property.QualifiersMask.toInt() & (VcpParser.VcpQualifierFlag.VcpQualifierFlagWork | VcpParser.VcpQualifierFlag.VcpQualifierFlagHome)))
                    {
                        res.add(parser.VcpGetSingleText(property));
                    }
                }
                property = property.NextProp;
            }
        }
        return res;
    }

    public static List<String> getAddressHome(VcpParser parser, VcpParser.VcpVCard card)
    {
        VcpParser.VcpProperty property;

        List<String> res = new ArrayList<String>();
        if (card != null && card.FirstProperty != null)
        {
            property = parser.VcpFindProperty(card, VcpParser.VcpPropertyType.VcpPropertyTypeAdr, VcpParser.VcpQualifierFlag.VcpQualifierFlagHome);
            if (property != null)
            {
                // The address is flattened into one multi-line string by getFormattedAddress
                // before it is returned.
                res.add(getFormattedAddress(parser, property));
            }
        }
        return res;
    }

    public static List<String> getAddressWork(VcpParser parser, VcpParser.VcpVCard card)
    {
        VcpParser.VcpProperty property;

        List<String> res = new ArrayList<String>();
        if (card != null && card.FirstProperty != null)
        {
            property = parser.VcpFindProperty(card, VcpParser.VcpPropertyType.VcpPropertyTypeAdr, VcpParser.VcpQualifierFlag.VcpQualifierFlagWork);
            if (property != null)
            {
                res.add(getFormattedAddress(parser, property));
            }
        }
        return res;
    }

    public static List<String> getAddressOther(VcpParser parser, VcpParser.VcpVCard card)
    {
        VcpParser.VcpProperty property;

        List<String> res = new ArrayList<String>();
        if (card != null && card.FirstProperty != null)
        {
            property = card.FirstProperty;
            while (property != null)
            {
                if (VcpParser.VcpPropertyType.VcpPropertyTypeAdr == property.PropType)
                {
                    // As with phones, only an ADR with no qualifier bits at all is collected here.
                    if (0 == property.QualifiersMask.toInt())
                    {
                        res.add(getFormattedAddress(parser, property));
                    }
                }
                property = property.NextProp;
            }
        }
        return res;
    }

    public static List<String> getCompany(VcpParser parser, VcpParser.VcpVCard card)
    {
        VcpParser.VcpProperty property;

        List<String> res = new ArrayList<String>();
        if (card != null && card.FirstProperty != null)
        {
            // A zero qualifier argument is used for the ORG, TITLE, URL and NOTE lookups. Only the
            // name component of ORG is read; its other compound parts are ignored.
            property = parser.VcpFindProperty(card, VcpParser.VcpPropertyType.VcpPropertyTypeOrg, 0);
            if (property != null)
            {
                res.add(parser.VcpGetCompoundText(property, VcpParser.VcpOrgCompoundIndex.VcpOrgCompoundIndexName.toInt()));
            }
        }
        return res;
    }

    public static List<String> getPosition(VcpParser parser, VcpParser.VcpVCard card)
    {
        VcpParser.VcpProperty property;

        List<String> res = new ArrayList<String>();
        if (card != null && card.FirstProperty != null)
        {
            // Find title property
            property = parser.VcpFindProperty(card, VcpParser.VcpPropertyType.VcpPropertyTypeTitle, 0);
            if (property != null)
            {
                res.add(parser.VcpGetSingleText(property));
            }
        }
        return res;
    }

    public static List<String> getUrl(VcpParser parser, VcpParser.VcpVCard card)
    {
        VcpParser.VcpProperty property;

        List<String> res = new ArrayList<String>();
        if (card != null && card.FirstProperty != null)
        {
            // Find url property
            property = parser.VcpFindProperty(card, VcpParser.VcpPropertyType.VcpPropertyTypeUrl, 0);
            if (property != null)
            {
                res.add(parser.VcpGetSingleText(property));
            }
        }
        return res;
    }

    public static List<String> getNotes(VcpParser parser, VcpParser.VcpVCard card)
    {
        VcpParser.VcpProperty property;

        List<String> res = new ArrayList<String>();
        if (card != null && card.FirstProperty != null)
        {
            // Find note property
            property = parser.VcpFindProperty(card, VcpParser.VcpPropertyType.VcpPropertyTypeNote, 0);
            if (property != null)
            {
                res.add(parser.VcpGetSingleText(property));
            }
        }
        return res;
    }

    /**
     * Returns null when the card, its N property or both name parts are missing, which is how
     * getName knows no name was found.
     */
    private static String getNameFromVcardN(VcpParser parser, VcpParser.VcpVCard card)
    {
        VcpParser.VcpProperty property;

        if (card != null && card.FirstProperty != null)
        {
            // Find N property, if this is present, use it as name
            property = parser.VcpFindProperty(card, VcpParser.VcpPropertyType.VcpPropertyTypeN, 0);
            if (property != null)
            {
                String family = parser.VcpGetMultipleText(property, VcpParser.VcpNCompoundIndex.VcpNCompoundIndexFamily.toInt(), 0);
                String given = parser.VcpGetMultipleText(property, VcpParser.VcpNCompoundIndex.VcpNCompoundIndexGiven.toInt(), 0);

                // Combine family and given fields to create a name
                if (family != null || given != null)
                {
                    StringBuilder b = new StringBuilder();
                    if (family != null)
                    {
                        b.append(family);
                    }
                    if (given != null)
                    {
                        // The space is added only when some family text was appended, so a given
                        // name on its own, or one after an empty family string, has no leading
                        // space.
                        if (b.length() > 0)
                        {
                            b.append(" ");
                        }
                        b.append(given);
                    }
                    // Returns here even when both parts were empty strings, which yields an empty
                    // string rather than null.
                    return b.toString();
                }
            }
        }
        return null;
    }

    /**
     * Returns the FN text, or null when the card or its FN property is missing. The text may still
     * be empty, and getName also treats that as absent.
     */
    private static String getNameFromVcardFN(VcpParser parser, VcpParser.VcpVCard card)
    {
        VcpParser.VcpProperty property;

        if (card != null && card.FirstProperty != null)
        {
            // Find FN property, if this is present, use it as name
            property = parser.VcpFindProperty(card, VcpParser.VcpPropertyType.VcpPropertyTypeFn, 0);
            if (property != null)
            {
                return parser.VcpGetSingleText(property);
            }
        }
        return null;
    }

    /**
     * Builds an address with one part per line, in this order: street (falling back to extended
     * address, then to post office box), locality, country with region after a space, then postal
     * code. A property that is not ADR yields an empty string. Example: street Main St, city
     * Springfield, country US, region IL and zip 12345 give four lines: Main St, Springfield, US
     * IL, 12345.
     */
    private static String getFormattedAddress(VcpParser parser, VcpParser.VcpProperty property)
    {
        StringBuilder res = new StringBuilder();
        String postOffice;
        String extAddr;
        String street;
        String locality;
        String region;
        String postalCode;
        String country;

        if (VcpParser.VcpPropertyType.VcpPropertyTypeAdr == property.PropType)
        {
            // Retrieve the significant fields
            postOffice = parser.VcpGetCompoundText(property, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexPostOfficeBox.toInt());
            extAddr = parser.VcpGetCompoundText(property, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexExtAddr.toInt());
            street = parser.VcpGetCompoundText(property, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexStreet.toInt());
            locality = parser.VcpGetCompoundText(property, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexCity.toInt());
            region = parser.VcpGetCompoundText(property, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexState.toInt());
            postalCode = parser.VcpGetCompoundText(property, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexZip.toInt());
            country = parser.VcpGetCompoundText(property, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexCountry.toInt());

            // Build a good looking address string from the significant fields
            if (street != null && street.length() > 0)
            {
                res.append(street);
            }
            else
            {
                // Extended address and post office box are used only as fallbacks, so a non-empty
                // street hides both.
                if (extAddr != null && extAddr.length() > 0)
                {
                    res.append(extAddr);
                }
                else if (postOffice != null && postOffice.length() > 0)
                {
                    res.append(postOffice);
                }
            }
            if (locality != null && locality.length() > 0)
            {
                // A separator is added only after earlier text, so the first non-empty field never
                // starts with a newline.
                if (res.length() != 0)
                {
                    res.append("\n");
                }
                res.append(locality);
            }
            if (country != null && country.length() > 0)
            {
                if (res.length() != 0)
                {
                    res.append("\n");
                }
                res.append(country);
            }
            // Region goes on the country's line when a country exists; otherwise it starts a new
            // line, or begins the string if nothing came before it.
            if (region != null && region.length() > 0)
            {
                if (country != null && country.length() > 0)
                {
                    res.append(" ");
                }
                else
                {
                    if (res.length() != 0)
                    {
                        res.append("\n");
                    }
                }
                res.append(region);
            }
            if (postalCode != null)
            {
                if (res.length() != 0)
                {
                    res.append("\n");
                }
                res.append(postalCode);
            }
        }
        return res.toString();
    }

    /**
     * Creates a new FN property holding name and appends it to the card. Nothing happens when the
     * card is null, the card has no properties, or property creation does not report success.
     */
    public static void appendNameToVcardFN(VcpParser parser, VcpParser.VcpVCard card, String name)
    {
        // One-element array used as an out parameter: VcpCreateProperty stores the new property in
        // fn[0].
        VcpParser.VcpProperty[] fn = new VcpParser.VcpProperty[1];
        if (card != null && card.FirstProperty != null)
        {
            if (VcpParser.VcpResult.VcpResultSuccess == parser.VcpCreateProperty(VcpParser.VcpPropertyType.VcpPropertyTypeFn, fn))
            {
                parser.VcpSetSingleText(name, fn[0]);
                parser.VcpAppendProperty(fn[0], card);
            }
        }
    }
}
