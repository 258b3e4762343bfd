package com.garvofen.att.codescanner.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.Contacts;
import android.util.Log;

import com.garvofen.att.codescanner.parsing.VCardParser;

public final class LegacyContactIntentFactory extends ContactIntentFactory {

	@Override
	@SuppressWarnings("deprecation")
	public Intent createContactIntent(ContentResolver resolver, VCardParser parser) {
		// Values come from the static map, not the parser argument. Every key must map to a
		// String, since length() and split() are called on each.
		String strFullName = (String) VCardParser.getValues().get("name");
		String strHomePhone = (String) VCardParser.getValues().get("homePhone");
		String strMobilePhone = (String) VCardParser.getValues().get("mobilePhone");
		String strWorkPhone = (String) VCardParser.getValues().get("workPhone");
		String strOtherPhone = (String) VCardParser.getValues().get("otherPhone");
		String strPagerPhone = (String) VCardParser.getValues().get("pagerPhone");
		String strFaxHomePhone = (String) VCardParser.getValues().get("faxHomePhone");
		String strFaxWorkPhone = (String) VCardParser.getValues().get("faxWorkPhone");
		String strHomeEmail = (String) VCardParser.getValues().get("homeEmail");
		String strWorkEmail = (String) VCardParser.getValues().get("workEmail");
		String strOtherEmail = (String) VCardParser.getValues().get("otherEmail");
		String strHomeAddress = (String) VCardParser.getValues().get("homeAddress");
		String strWorkAddress = (String) VCardParser.getValues().get("workAddress");
		String strOtherAddress = (String) VCardParser.getValues().get("otherAddress");
		String strCompany = (String) VCardParser.getValues().get("company");
		String strPosition = (String) VCardParser.getValues().get("position");
		String strNotes = (String) VCardParser.getValues().get("notes");
		// An empty name falls back to the company.
		strFullName = (strFullName.length() == 0) ? strCompany : strFullName;

		Intent contactIntent = null;
		// ADR parts follow vCard order: PO box, extended, street, locality, region, postal code,
		// country. Only index 2 onward is used. ";;1 Main St;Springfield;IL;62701;USA" becomes "1
		// Main St\nSpringfield, IL 62701\nUSA". With fewer than three parts the string is kept as
		// is, semicolons included, and split drops trailing empty parts.
		String[] splitHome = strHomeAddress.split(";");
		if (splitHome.length > 2)
			strHomeAddress = splitHome[2].trim();
		if (splitHome.length > 3)
			strHomeAddress = strHomeAddress + '\n' + splitHome[3].trim();
		if (splitHome.length > 4)
			strHomeAddress = strHomeAddress + ", " + splitHome[4].trim();
		if (splitHome.length > 5)
			strHomeAddress = strHomeAddress + " " + splitHome[5].trim();
		if (splitHome.length > 6)
			strHomeAddress = strHomeAddress + '\n' + splitHome[6].trim();

		String[] splitWork = strWorkAddress.split(";");
		if (splitWork.length > 2)
			strWorkAddress = splitWork[2].trim();
		if (splitWork.length > 3)
			strWorkAddress = strWorkAddress + '\n'
					+ splitWork[3].trim();
		if (splitWork.length > 4)
			strWorkAddress = strWorkAddress + ", " + splitWork[4].trim();
		if (splitWork.length > 5)
			strWorkAddress = strWorkAddress + " " + splitWork[5].trim();
		if (splitWork.length > 6)
			strWorkAddress = strWorkAddress + '\n' + splitWork[6].trim();

		String[] splitOther = strOtherAddress.split(";");
		if (splitOther.length > 2)
			strOtherAddress = splitOther[2].trim();
		if (splitOther.length > 3)
			strOtherAddress = strOtherAddress + '\n'
					+ splitOther[3].trim();
		if (splitOther.length > 4)
			strOtherAddress = strOtherAddress + ", "
					+ splitOther[4].trim();
		if (splitOther.length > 5)
			strOtherAddress = strOtherAddress + " " + splitOther[5].trim();
		if (splitOther.length > 6)
			strOtherAddress = strOtherAddress + '\n'
					+ splitOther[6].trim();

		// Insert contact
		Uri contactUri;
		try {

			// After the fallback, the name is empty only when the company is empty too, and then
			// null is returned.
			if (strFullName.length() == 0
					&& strCompany.length() == 0) {
				Log.e("Error", "The Name is not allow null!!");
				return contactIntent;
			} else {
				ContentValues values = new ContentValues();
				values.put(
						Contacts.PeopleColumns.NAME,
						strFullName);
				if (strNotes.length() > 0) {
					values.put(
							Contacts.PeopleColumns.NOTES,
							strNotes);
				}
				// Inserts the person and adds it to the My Contacts group. The returned URI is the
				// parent of the phone, method and organization rows.
				contactUri = Contacts.People
						.createPersonInMyContactsGroup(resolver,
								values);

				// Insert addresses
				insertAddress(contactUri, strHomeAddress,
						Contacts.ContactMethodsColumns.TYPE_HOME, resolver);
				insertAddress(contactUri, strWorkAddress,
						Contacts.ContactMethodsColumns.TYPE_WORK, resolver);
				insertAddress(contactUri, strOtherAddress,
						Contacts.ContactMethodsColumns.TYPE_OTHER, resolver);

				// Insert phones
				insertPhone(contactUri, strHomePhone,
						Contacts.People.Phones.TYPE_HOME, resolver);
				insertPhone(contactUri, strMobilePhone,
						Contacts.People.Phones.TYPE_MOBILE, resolver);
				insertPhone(contactUri, strWorkPhone,
						Contacts.People.Phones.TYPE_WORK, resolver);
				insertPhone(contactUri, strFaxHomePhone,
						Contacts.People.Phones.TYPE_FAX_HOME, resolver);
				insertPhone(contactUri, strFaxWorkPhone,
						Contacts.People.Phones.TYPE_FAX_WORK, resolver);
				insertPhone(contactUri, strPagerPhone,
						Contacts.People.Phones.TYPE_PAGER, resolver);
				insertPhone(contactUri, strOtherPhone,
						Contacts.People.Phones.TYPE_OTHER, resolver);

				// Insert emails
				insertEmail(contactUri, strHomeEmail,
						Contacts.ContactMethodsColumns.TYPE_HOME, resolver);
				insertEmail(contactUri, strWorkEmail,
						Contacts.ContactMethodsColumns.TYPE_WORK, resolver);
				insertEmail(contactUri, strOtherEmail,
						Contacts.ContactMethodsColumns.TYPE_OTHER, resolver);

				// insert company
				if (strCompany.length() > 0) {
					// A company row is written only for a non-empty company. Position is stored
					// even when empty.
					Uri companyUri = Uri.withAppendedPath(contactUri,
							"organizations");
					ContentValues value = new ContentValues();
					value.put("company", strCompany);
					value.put("title", strPosition);
					value.put("type", 1);
					resolver.insert(companyUri, value);
				}
			}

			// FLAG_ACTIVITY_NEW_TASK lets the edit screen be started from a non-Activity context.
			contactIntent = new Intent(Intent.ACTION_EDIT, contactUri);
			contactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return contactIntent;
	}

	@SuppressWarnings("deprecation")
	private static void insertPhone(Uri contactUri, String phone, Integer type,
			ContentResolver resolver) {
		// Empty values are skipped. These helpers call length(), so a null value throws.
		if (phone.length() > 0) {
			ContentValues values = new ContentValues();
			Uri phoneUri = Uri.withAppendedPath(contactUri,
					Contacts.People.Phones.CONTENT_DIRECTORY);
			values.put(Contacts.PhonesColumns.NUMBER, phone);
			values.put(Contacts.PhonesColumns.TYPE, type);
			resolver.insert(phoneUri, values);
		}
	}

	@SuppressWarnings("deprecation")
	private static void insertAddress(Uri contactUri, String address,
			Integer type, ContentResolver resolver) {
		if (address.length() > 0) {
			ContentValues values = new ContentValues();
			Uri phoneUri = Uri.withAppendedPath(contactUri,
					Contacts.People.ContactMethods.CONTENT_DIRECTORY);
			values.put(Contacts.ContactMethodsColumns.KIND,
					Contacts.KIND_POSTAL);
			values.put(Contacts.ContactMethodsColumns.DATA, address);
			values.put(Contacts.ContactMethodsColumns.TYPE, type);
			resolver.insert(phoneUri, values);
		}
	}

	@SuppressWarnings("deprecation")
	private static void insertEmail(Uri contactUri, String email, Integer type,
			ContentResolver resolver) {
		if (email.length() > 0) {
			ContentValues values = new ContentValues();
			Uri phoneUri = Uri.withAppendedPath(contactUri,
					Contacts.People.ContactMethods.CONTENT_DIRECTORY);
			values.put(Contacts.ContactMethodsColumns.KIND,
					Contacts.KIND_EMAIL);
			values.put(Contacts.ContactMethodsColumns.DATA, email);
			values.put(Contacts.ContactMethodsColumns.TYPE, type);
			resolver.insert(phoneUri, values);
		}
	}

}
