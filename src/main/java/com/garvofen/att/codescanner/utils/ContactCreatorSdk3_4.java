/*
 * Creates a contact through the legacy android.provider.Contacts provider and returns an intent
 * that opens the new record for editing. prepareIntent first inserts the People row, then passes
 * its URI to the private Create* helpers, which each add one child row under that URI and skip
 * empty strings. Every field is read with length(), so each must be a non-null string, empty when
 * absent.
 */
package com.garvofen.att.codescanner.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.Contacts;
import android.util.Log;

/**
 * Contact creation util using the legacy android.provider.Contacts API.
 */
public class ContactCreatorSdk3_4 extends ContactCreator {


	/**
	 * This writes to the provider before returning, so the record exists even if the user never
	 * saves on the edit screen; null means there was no usable name or an insert failed.
	 */
	@Override
	public Intent prepareIntent(ContentResolver cotentResolver, String name,
			String curHomePhone, String curMobilePhone, String curWorkPhone,
			String curPagerPhone, String curOtherPhone, String curHomeFax,
			String curWorkFax, String curHomeEmail, String curWorkEmail,
			String curOtherEmail, String curHomeAddress,
			String curWorkAddress, String curOtherAddress, String curCompany,
			String curPosition, String curBirthday, String curNotes) {
		// Creates a new People intent
		ContentResolver ctxResolver = cotentResolver;
		
		// Fall back to the company when no name is given
		if(name.length()==0){
			name=curCompany;
		}
		// After the fallback above, this holds only when both name and company are empty; for
		// example, name "" with company "" returns null and writes nothing.
		if(name.length()==0&&curCompany.length()==0){
			Log.e("Error","The Name is not allow null!!");
			return null;
		}
			
		Uri newPerson = null;
		// Any exception from here on returns null, but rows already inserted stay, so a failing
		// phone insert leaves the person and its addresses in place.
		try {
			// Create a People record and get the record's URI
			ContentValues contentValues = new ContentValues();
			contentValues.put(Contacts.People.NAME, name);
			if (curNotes.length() > 0)
				contentValues.put(Contacts.People.NOTES, curNotes);
			// This must run first, because the returned URI is the parent that every helper
			// appends its directory to.
			newPerson = android.provider.Contacts.People
					.createPersonInMyContactsGroup(ctxResolver, contentValues);

			// Address types: 1 = home, 2 = work, 3 = other
			CreateAddress(newPerson, curHomeAddress, Contacts.ContactMethodsColumns.TYPE_HOME, ctxResolver);
			CreateAddress(newPerson, curWorkAddress, Contacts.ContactMethodsColumns.TYPE_WORK, ctxResolver);
			CreateAddress(newPerson, curOtherAddress, Contacts.ContactMethodsColumns.TYPE_OTHER, ctxResolver);

			CreatePhone(newPerson, curHomePhone, Contacts.PhonesColumns.TYPE_HOME, ctxResolver);
			CreatePhone(newPerson, curMobilePhone, Contacts.PhonesColumns.TYPE_MOBILE, ctxResolver);
			CreatePhone(newPerson, curWorkPhone, Contacts.PhonesColumns.TYPE_WORK, ctxResolver);
			CreatePhone(newPerson, curHomeFax, Contacts.PhonesColumns.TYPE_FAX_HOME, ctxResolver);
			CreatePhone(newPerson, curWorkFax, Contacts.PhonesColumns.TYPE_FAX_WORK, ctxResolver);
			CreatePhone(newPerson, curPagerPhone, Contacts.PhonesColumns.TYPE_PAGER, ctxResolver);
			CreatePhone(newPerson, curOtherPhone, Contacts.PhonesColumns.TYPE_OTHER, ctxResolver);

			CreateEmail(newPerson, curHomeEmail, Contacts.ContactMethodsColumns.TYPE_HOME, ctxResolver);
			CreateEmail(newPerson, curWorkEmail, Contacts.ContactMethodsColumns.TYPE_WORK, ctxResolver);
			CreateEmail(newPerson, curOtherEmail, Contacts.ContactMethodsColumns.TYPE_OTHER, ctxResolver);

			// Position is stored only alongside a company, so a position given with an empty
			// company is dropped.
			CreateOrganisation(newPerson, curCompany, curPosition, Contacts.OrganizationColumns.TYPE_WORK, ctxResolver);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// FLAG_ACTIVITY_NEW_TASK allows this intent to be started from a context that is not an
		// activity.
		Intent intent = new Intent(Intent.ACTION_EDIT, newPerson);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		return intent;
	}

	/**
	 * Appends the ContactMethods directory to the person URI and inserts the whole address string
	 * as one postal row of the given type.
	 */
	private void CreateAddress(Uri newPerson, String curAddress, Integer kind,
			ContentResolver ctxResolver) {

		// Prepares the contact's address
		if (curAddress.length() > 0) {
			ContentValues contentValues = new ContentValues();

			Uri postalUri = Uri.withAppendedPath(newPerson,
					Contacts.People.ContactMethods.CONTENT_DIRECTORY);

			contentValues.put(Contacts.ContactMethods.KIND,
					Contacts.KIND_POSTAL);
			contentValues.put(Contacts.ContactMethods.DATA, curAddress);
			contentValues.put(Contacts.ContactMethods.TYPE, kind);

			ctxResolver.insert(postalUri, contentValues);
		}
	}

	/**
	 * Emails share the ContactMethods directory with addresses; only the KIND column tells the two
	 * kinds of row apart.
	 */
	private void CreateEmail(Uri newPerson, String curAddress, Integer type,
			ContentResolver ctxResolver) {

		// Prepares the contact's email
		if (curAddress.length() > 0) {
			ContentValues contentValues = new ContentValues();

			Uri emailUri = Uri.withAppendedPath(newPerson,
					Contacts.People.ContactMethods.CONTENT_DIRECTORY);

			contentValues.put(Contacts.ContactMethods.KIND, Contacts.KIND_EMAIL);
			contentValues.put(Contacts.ContactMethods.DATA, curAddress);
			contentValues.put(Contacts.ContactMethods.TYPE, type);

			ctxResolver.insert(emailUri, contentValues);
		}
	}

	/**
	 * Phone rows go to the separate Phones directory, holding the raw number and a PhonesColumns
	 * type.
	 */
	private void CreatePhone(Uri newPerson, String curNumber, Integer type,
			ContentResolver ctxResolver) {

		// Prepares the contact's phone numbers
		if (curNumber.length() > 0) {
			ContentValues contentValues = new ContentValues();

			Uri phoneUri = Uri.withAppendedPath(newPerson,
					Contacts.People.Phones.CONTENT_DIRECTORY);

			contentValues.put(Contacts.Phones.NUMBER, curNumber);
			contentValues.put(Contacts.Phones.TYPE, type);

			ctxResolver.insert(phoneUri, contentValues);
		}
	}

	/**
	 * One organization row holds company, title and type together.
	 */
	private void CreateOrganisation(Uri newPerson, String curCompany,
			String curJobTitle, Integer kind, ContentResolver ctxResolver) {

		// Prepares the contact's company
		if (curCompany.length() > 0) {
			ContentValues contentValues = new ContentValues();

			Uri orgUri = Uri.withAppendedPath(newPerson,
					Contacts.People.Organizations.CONTENT_DIRECTORY);

			contentValues.put(Contacts.Organizations.COMPANY, curCompany);
			contentValues.put(Contacts.Organizations.TITLE, curJobTitle);
			contentValues.put(Contacts.Organizations.TYPE, kind);

			ctxResolver.insert(orgUri, contentValues);
		}
	}

}
