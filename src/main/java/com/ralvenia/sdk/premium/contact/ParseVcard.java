/*
 * Turns a parsed vCard into a map of ContactField entries grouped by ContactCategory. recordVcard
 * walks the card's linked property list and offers each property to a fixed chain of recorders for
 * names, photos, single-value fields and addresses, stopping at the first recorder that returns
 * true. ORG and TITLE values are held back and paired after the walk. Every recorder appends
 * through addToContactList into one static map, which getContactMap returns. The constructor must
 * run first, because it sets the static context and the map that all instances share.
 */
package com.ralvenia.sdk.premium.contact;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralvenia.sdk.premium.contact.ContactField.ContactCategory;
import com.ralvenia.sdk.premium.contact.ContactField.ContactType;
import com.ralvenia.sdk.utils.ImageUtils;
import com.garvofen.vcp.VcpParser;
import com.garvofen.vcp.VcpParser.VcpAddrCompoundIndex;
import com.garvofen.vcp.VcpParser.VcpNCompoundIndex;
import com.garvofen.vcp.VcpParser.VcpOrgCompoundIndex;
import com.garvofen.vcp.VcpParser.VcpProperty;
import com.garvofen.vcp.VcpParser.VcpPropertyType;
import com.garvofen.vcp.VcpParser.VcpQualifierFlag;
import com.garvofen.vcp.VcpParser.VcpVCard;
import com.garvofen.vcp.VcpParser.VcpValueType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Only serialVersionUID is a class field with no instance data, and static fields are not
 * serialized, so a deserialized instance carries no contacts or context of its own.
 */
public class ParseVcard implements Serializable {

	private static final long serialVersionUID = 3378845317733359853L;
	/**
	 * Shared by every instance and filled by addToContactList; each category's list keeps the
	 * order in which properties appeared in the card.
	 */
	private static Map<ContactCategory, List<ContactField>> contactList;
	private static Context mContext;

	public ParseVcard(Context mContext) {

		// Writing to static fields means a new instance switches the context and the map for all
		// existing instances too.
		ParseVcard.mContext = mContext;
		// Replacing the map drops the old reference: a map already returned by getContactMap keeps
		// its entries but receives no new ones.
		contactList = new HashMap<ContactField.ContactCategory, List<ContactField>>();

	}

	/**
	 * Creates the category's LinkedList on first use, so getContactMap only holds keys for
	 * categories that received at least one field.
	 */
	private void addToContactList(ContactField mContactFiedToAdd) {

		if (contactList.get(mContactFiedToAdd.getCategory()) == null) {
			contactList.put(mContactFiedToAdd.getCategory(),
					new LinkedList<ContactField>());
		}

		contactList.get(mContactFiedToAdd.getCategory()).add(
				mContactFiedToAdd);

	}

	/**
	 * Like recordClassicField, every bit of QualifierToCompare must be set in the qualifier mask,
	 * whatever other bits it has, so an ADR not taken by the Home or Work call in recordVcard is
	 * recorded by the zero-mask call.
	 */
	private boolean recordAdressField(Context mContext, VcpParser parser,
			VcpProperty attribute, VcpPropertyType vcardToCompare,
			int QualifierToCompare, ContactCategory mCategoryToSet,
			ContactType mTypeToSet) {

		String mAddressTextToSet;
		boolean br = false;

		// Lets a preferred address such as Home|Pref match the Home entry, and a bare Pref mask
		// match the zero-mask entry.
		int PrefQualifierToCompare = QualifierToCompare
				| VcpQualifierFlag.VcpQualifierFlagPref;

		if ((vcardToCompare == attribute.PropType)
				&& (QualifierToCompare == (attribute.QualifiersMask.toInt() & QualifierToCompare) || PrefQualifierToCompare == attribute.QualifiersMask
						.toInt())) {

			// Each of the six components is written after its own ';' and a null component leaves
			// its slot empty. Example: no PO box, street "1 Rue", city "Paris", no state, zip
			// "75001", country "France" gives ";;1 Rue;Paris;;75001;France".
			StringBuilder mStringBuilder = new StringBuilder();
			String temp = parser
					.VcpGetCompoundText(
							attribute,
							VcpAddrCompoundIndex.VcpAddrCompoundIndexPostOfficeBox
									.toInt());
			mStringBuilder.append(";");

			if (temp != null) {
				mStringBuilder.append(temp);
			}

			temp = parser.VcpGetCompoundText(attribute,
					VcpAddrCompoundIndex.VcpAddrCompoundIndexStreet.toInt());
			mStringBuilder.append(";");
			if (temp != null) {
				mStringBuilder.append(temp);
			}

			temp = parser.VcpGetCompoundText(attribute,
					VcpAddrCompoundIndex.VcpAddrCompoundIndexCity.toInt());
			mStringBuilder.append(";");
			if (temp != null) {
				mStringBuilder.append(temp);
			}

			temp = parser.VcpGetCompoundText(attribute,
					VcpAddrCompoundIndex.VcpAddrCompoundIndexState.toInt());
			mStringBuilder.append(";");
			if (temp != null) {
				mStringBuilder.append(temp);
			}

			temp = parser.VcpGetCompoundText(attribute,
					VcpAddrCompoundIndex.VcpAddrCompoundIndexZip.toInt());
			mStringBuilder.append(";");
			if (temp != null) {
				mStringBuilder.append(temp);
			}

			temp = parser.VcpGetCompoundText(attribute,
					VcpAddrCompoundIndex.VcpAddrCompoundIndexCountry.toInt());
			mStringBuilder.append(";");
			if (temp != null) {
				mStringBuilder.append(temp);
			}

			mAddressTextToSet = mStringBuilder.toString();

			addToContactList(new ContactField(mContext,
					mCategoryToSet, mTypeToSet, mAddressTextToSet));
			br = true;
		}

		return br;

	}

	/**
	 * Matches when every bit of QualifierToCompare is set in the property's mask, whatever other
	 * bits it has. A zero mask therefore matches every property of that type. Example: TEL with
	 * Home|Voice matches the Home entry, since Home|Voice & Home == Home.
	 */
	private boolean recordClassicField(Context mContext, VcpParser parser,
			VcpProperty attribute, VcpPropertyType vcardToCompare,
			int QualifierToCompare, ContactCategory mCategoryToSet,
			ContactType mTypeToSet) {

		boolean br = false;
		if ((vcardToCompare == attribute.PropType)
				&& (QualifierToCompare == (attribute.QualifiersMask
						.toInt() & QualifierToCompare))) {

			// Birthdays go through formatBirthday; all other types keep the parser's text
			// unchanged.
			if (VcpPropertyType.VcpPropertyTypeBday == attribute.PropType) {
				addToContactList(new ContactField(mContext,
						mCategoryToSet, mTypeToSet, formatBirthday(parser
								.VcpGetSingleText(attribute))));
			} else {
				addToContactList(new ContactField(mContext,
						mCategoryToSet, mTypeToSet, parser
								.VcpGetSingleText(attribute)));
			}

			br = true;
		}

		return br;
	}

	/**
	 * Handles PHOTO and LOGO for URL and binary values and ignores other value types. Both sources
	 * are decoded with the same 256 and RGB_565 arguments.
	 */
	private boolean recordPhotoField(Context mContext, VcpParser parser,
			VcpProperty attribute) {

		boolean br = false;

		if ((VcpPropertyType.VcpPropertyTypePhoto == attribute.PropType)
				|| (VcpPropertyType.VcpPropertyTypeLogo == attribute.PropType)) {

			if (VcpValueType.VcpValueTypeUrl == attribute.ValueType) {

				if (attribute.Value.getUrl().toString().length() > 0) {
					addToContactList(new ContactFieldImage (mContext,
							ImageUtils.loadBitmapFromURL(attribute.Value.getUrl().toString(),
									256, Bitmap.Config.RGB_565)));
				}

			} else if (VcpValueType.VcpValueTypeBinary == attribute.ValueType) {

				// The binary payload is held as a String, and getBytes() encodes it with the
				// platform default charset before decoding.
				if (attribute.Value.Binary.Data.length() > 0) {
					byte[] bitmapArray = attribute.Value.Binary.Data
							.getBytes();

					addToContactList(new ContactFieldImage(mContext,
							ImageUtils.loadBitmapFromLocalStream(bitmapArray,
									mContext, 256,
									Bitmap.Config.RGB_565)));
				}
			}
		}

		// br is never set, so the method always returns false. recordVcard then keeps testing the
		// property, but no later check compares against PHOTO or LOGO, so nothing else is recorded
		// for it.
		return br;
	}

	/**
	 * Handles N and FN, both into CATEGORY_MAIN. A card with both records two first names and two
	 * last names, in property order.
	 */
	private boolean recordContactField(Context mContext, VcpParser parser,
			VcpProperty attribute) {
		boolean br = false;
		if (VcpPropertyType.VcpPropertyTypeN == attribute.PropType) {

			// Index 0 takes only the first value of a multi-valued family or given component.
			String lastname = parser.VcpGetMultipleText(attribute,
					VcpNCompoundIndex.VcpNCompoundIndexFamily.toInt(), 0);

			String firstname = parser.VcpGetMultipleText(attribute,
					VcpNCompoundIndex.VcpNCompoundIndexGiven.toInt(), 0);

			if (firstname != null)
				addToContactList(new ContactField(mContext,
						ContactCategory.CATEGORY_MAIN, ContactType.TYPE_FIRSTNAME,
						firstname));

			if (lastname != null)
				addToContactList(new ContactField(mContext,
						ContactCategory.CATEGORY_MAIN, ContactType.TYPE_LASTNAME,
						lastname));

			// Returns true even when both parts are null, so an N property is consumed and never
			// reaches the later checks.
			br = true;

		} else if (VcpPropertyType.VcpPropertyTypeFn == attribute.PropType) {

			// The whole FN text is split on whitespace. The last token becomes the last name only
			// when there are at least two tokens, and every other token is appended, separated by a space.
			try {

				String[] splitStr = parser.VcpGetSingleText(attribute).split(
						"\\s+");

				if (splitStr != null) {

					String firstName = "", lastName = "";
					String chaine = null;

					for (int i = 0; i < splitStr.length; i++) {

						chaine = splitStr[i];
						// Example: "Jean Pierre Dupont" gives lastName "Dupont" and firstName
						// "Jean Pierre". "Madonna" gives firstName "Madonna"
						// and no last name.
						if (splitStr.length > 1 && i == (splitStr.length - 1)) {

							lastName = chaine.trim();

						} else {

							firstName += (firstName.length() > 0 ? " " : "") + chaine.trim();
						}
					}

					if (lastName.length() > 0) {
						addToContactList(new ContactField(mContext,
								ContactCategory.CATEGORY_MAIN,
								ContactType.TYPE_LASTNAME, lastName));
					}

					if (firstName.length() > 0) {
						addToContactList(new ContactField(mContext,
								ContactCategory.CATEGORY_MAIN,
								ContactType.TYPE_FIRSTNAME, firstName));
					}

					br = true;
				}

			} catch (Throwable exe) {
				// Any exception, such as a NullPointerException when the parser returns null text,
				// makes this return false. The FN property then matches none of the later checks
				// and is dropped.
				br = false;
			}

		}
		return br;
	}

	/**
	 * Results go only to the shared map, and every path returns false, so callers read the outcome
	 * through getContactMap. A fresh VcpParser is made per call, and the map is not cleared
	 * between calls, so fields from successive cards accumulate.
	 */
	public boolean recordVcard(VcpVCard mVcpVCard) {

		if (mVcpVCard != null) {

			VcpParser parser = new VcpParser();

			if (mVcpVCard != null && mVcpVCard.FirstProperty != null) {

				List<String> orgArray = new ArrayList<String>();
				List<String> titleArray = new ArrayList<String>();

				// Properties form a singly linked list from FirstProperty through NextProp.
				for (VcpProperty attribute = mVcpVCard.FirstProperty; attribute != null; attribute = attribute.NextProp) {

					// Order decides the outcome: the first recorder returning true wins. With
					// subset matching, the fax entries come first, so TEL Home|Fax is a home fax
					// and a plain TEL Fax a work fax (the fax category has no other type).
					// The zero-mask TEL entry accepts every TEL still unmatched, and no TEL reaches
					// the second Cell entry. Email and URL entries
					// behave the same way up to their zero-mask entries.
					if (recordContactField(mContext, parser, attribute)) {
					} else if (recordPhotoField(mContext, parser, attribute)) {
					} else if (recordClassicField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeTel,
							VcpQualifierFlag.VcpQualifierFlagHome
									| VcpQualifierFlag.VcpQualifierFlagFax,
							ContactCategory.CATEGORY_FAX, ContactType.TYPE_HOME)) {
					} else if (recordClassicField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeTel,
							VcpQualifierFlag.VcpQualifierFlagWork
									| VcpQualifierFlag.VcpQualifierFlagFax,
							ContactCategory.CATEGORY_FAX, ContactType.TYPE_WORK)) {
					} else if (recordClassicField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeTel,
							VcpQualifierFlag.VcpQualifierFlagFax,
							ContactCategory.CATEGORY_FAX, ContactType.TYPE_WORK)) {
					} else if (recordClassicField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeTel,
							VcpQualifierFlag.VcpQualifierFlagHome,
							ContactCategory.CATEGORY_PHONE, ContactType.TYPE_HOME)) {
					} else if (recordClassicField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeTel,
							VcpQualifierFlag.VcpQualifierFlagHome
									| VcpQualifierFlag.VcpQualifierFlagVoice,
							ContactCategory.CATEGORY_PHONE, ContactType.TYPE_HOME)) {
					} else if (recordClassicField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeTel,
							VcpQualifierFlag.VcpQualifierFlagWork,
							ContactCategory.CATEGORY_PHONE, ContactType.TYPE_WORK)) {
					} else if (recordClassicField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeTel,
							VcpQualifierFlag.VcpQualifierFlagWork
									| VcpQualifierFlag.VcpQualifierFlagVoice,
							ContactCategory.CATEGORY_PHONE, ContactType.TYPE_WORK)) {
					} else if (recordClassicField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeTel,
							VcpQualifierFlag.VcpQualifierFlagVoice,
							ContactCategory.CATEGORY_PHONE, ContactType.TYPE_HOME)) {
					} else if (recordClassicField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeTel,
							VcpQualifierFlag.VcpQualifierFlagCell,
							ContactCategory.CATEGORY_PHONE, ContactType.TYPE_MOBILE)) {
					} else if (recordClassicField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeTel,
							VcpQualifierFlag.VcpQualifierFlagCell
									| VcpQualifierFlag.VcpQualifierFlagHome,
							ContactCategory.CATEGORY_PHONE, ContactType.TYPE_MOBILE)) {
					} else if (recordClassicField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeTel,
							VcpQualifierFlag.VcpQualifierFlagCell
									| VcpQualifierFlag.VcpQualifierFlagWork,
							ContactCategory.CATEGORY_PHONE, ContactType.TYPE_MOBILE)) {
					} else if (recordClassicField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeTel,
							VcpQualifierFlag.VcpQualifierFlagCell,
							ContactCategory.CATEGORY_PHONE, ContactType.TYPE_MOBILE)) {
					} else if (recordClassicField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeTel,
							VcpQualifierFlag.VcpQualifierFlagPager,
							ContactCategory.CATEGORY_PHONE, ContactType.TYPE_PAGER)) {
					} else if (recordClassicField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeTel, 0,
							ContactCategory.CATEGORY_PHONE, ContactType.TYPE_OTHER)) {
					} else if (recordClassicField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeEmail,
							VcpQualifierFlag.VcpQualifierFlagHome,
							ContactCategory.CATEGORY_EMAIL, ContactType.TYPE_HOME)) {
					} else if (recordClassicField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeEmail,
							VcpQualifierFlag.VcpQualifierFlagWork,
							ContactCategory.CATEGORY_EMAIL, ContactType.TYPE_WORK)) {
					} else if (recordClassicField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeEmail,
							VcpQualifierFlag.VcpQualifierFlagInternet,
							ContactCategory.CATEGORY_EMAIL, ContactType.TYPE_OTHER)) {
					} else if (recordClassicField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeEmail, 0,
							ContactCategory.CATEGORY_EMAIL, ContactType.TYPE_OTHER)) {
					} else if (recordClassicField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeNickname, 0,
							ContactCategory.CATEGORY_OTHER, ContactType.TYPE_NICKNAME)) {
					} else if (recordClassicField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeBday, 0,
							ContactCategory.CATEGORY_OTHER, ContactType.TYPE_BIRTHDAY)) {
					} else if (recordClassicField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeUrl,
							VcpQualifierFlag.VcpQualifierFlagHome,
							ContactCategory.CATEGORY_URL, ContactType.TYPE_PERSONAL)) {
					} else if (recordClassicField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeUrl,
							VcpQualifierFlag.VcpQualifierFlagWork,
							ContactCategory.CATEGORY_URL, ContactType.TYPE_WORK)) {
					} else if (recordClassicField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeUrl, 0,
							ContactCategory.CATEGORY_URL, ContactType.TYPE_OTHER)) {
					} else if (recordClassicField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeNote, 0,
							ContactCategory.CATEGORY_OTHER, ContactType.TYPE_NOTE)) {
					} else if (recordAdressField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeAdr,
							VcpQualifierFlag.VcpQualifierFlagHome,
							ContactCategory.CATEGORY_ADDRESS, ContactType.TYPE_HOME)) {
					} else if (recordAdressField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeAdr,
							VcpQualifierFlag.VcpQualifierFlagWork,
							ContactCategory.CATEGORY_ADDRESS, ContactType.TYPE_WORK)) {
					} else if (recordAdressField(mContext, parser, attribute,
							VcpPropertyType.VcpPropertyTypeAdr, 0,
							ContactCategory.CATEGORY_ADDRESS, ContactType.TYPE_OTHER)) {
					} else if (VcpPropertyType.VcpPropertyTypeOrg == attribute.PropType
							&& attribute.QualifiersMask.toInt() == 0) {
						// Only unqualified ORG and TITLE properties are kept, with just the
						// organization name component of ORG.
						orgArray.add(parser.VcpGetCompoundText(attribute,
								VcpOrgCompoundIndex.VcpOrgCompoundIndexName
										.toInt()));
					} else if (VcpPropertyType.VcpPropertyTypeTitle == attribute.PropType
							&& attribute.QualifiersMask.toInt() == 0) {
						titleArray.add(parser.VcpGetSingleText(attribute));
					}
				}

				// Pairs the i-th ORG with the i-th TITLE as "company;title", leaving an empty side
				// when one list is shorter. Example: orgs [A, B] and titles [T] give "A;T" and
				// "B;".
				for (int i = 0; i < Math.max(orgArray.size(),
						titleArray.size()); i++) {

					String companyName = "";
					String title = "";

					if (i < orgArray.size())
						companyName = orgArray.get(i);

					if (i < titleArray.size())
						title = titleArray.get(i);

					addToContactList(new ContactField(
							mContext, ContactCategory.CATEGORY_ORGANIZATION,
							ContactType.TYPE_WORK, companyName + ";" + title));
				}

			} else {
				return false;
			}
		} else {
			return false;
		}

		// Reached after a successful walk as well, so the return value never tells success from
		// failure.
		return false;

	}

	/**
	 * Inserts dashes only into an 8-character value, for example "19800115" becomes "1980-01-15".
	 * Any other length is returned unchanged, and a null argument throws NullPointerException at
	 * length().
	 */
	public String formatBirthday(String bday) {
		String temp = bday;
		if (temp.length() == 8) {
			temp = bday.substring(0, 4) + "-" + bday.substring(4, 6) + "-"
					+ bday.substring(6, 8);
		}
		return temp;
	}

	/**
	 * Returns the live static map, not a copy, so later recordVcard calls keep changing what the
	 * caller holds until a new ParseVcard replaces it.
	 */
	public Map<ContactCategory, List<ContactField>> getContactMap() {
		return contactList;
	}
}
