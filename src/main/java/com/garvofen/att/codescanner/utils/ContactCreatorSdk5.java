/*
 * Builds an insert intent that opens the contacts app prefilled, without writing anything itself.
 * prepareIntent adds one extra per non-empty field. Phone numbers go through preparePhoneIntent,
 * which fills the screen's three phone slots in call order using instance flags that prepareIntent
 * resets before returning.
 */
package com.garvofen.att.codescanner.utils;

import android.content.ContentResolver;
import android.content.Intent;
import android.provider.ContactsContract;

/**
 * Contact creation util that opens the contacts app's insert screen
 * prefilled with the given data.
 */
public class ContactCreatorSdk5 extends ContactCreator {
	
	/**
	 * One flag per phone slot; they carry state between prepareIntent and preparePhoneIntent
	 * within one call, so calls on the same instance must not overlap.
	 */
	boolean mFirstPhoneFilled = false;
	boolean mSecondaryPhoneFilled = false;
	boolean mThirdPhoneFilled = false;
	

	@Override
	public Intent prepareIntent(ContentResolver cotentResolver, String name,
			String curHomePhone, String curMobilePhone, String curWorkPhone,
			String curPagerPhone, String curOtherPhone, String curHomeFax,
			String curWorkFax, String curHomeEmail, String curWorkEmail,
			String curOtherEmail, String curHomeAddress,
			String curWorkAddress, String curOtherAddress, String curCompany,
			String curPosition, String curBirthday, String curNotes) {

		// Nothing is saved until the user confirms on the opened screen.
		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

		if (name.length() > 0) {
			// The literal keys match the key names of ContactsContract.Intents.Insert.
			intent.putExtra("name", name );
		}
		// Home is checked first, so when present it always takes the primary slot and is written
		// directly rather than through preparePhoneIntent.
		if (curHomePhone.length() > 0) {
			intent.putExtra("phone", curHomePhone);
			intent.putExtra("phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
			mFirstPhoneFilled = true;
		}
		// Slot order follows these checks: with mobile, work, other and pager given and no home,
		// mobile, work and other fill the three slots and pager is dropped.
		if (curMobilePhone.length() > 0) {
			intent = preparePhoneIntent(intent,curMobilePhone,ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		}
		if (curWorkPhone.length() > 0) {
			intent = preparePhoneIntent(intent,curWorkPhone,ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
		}
		if (curOtherPhone.length() > 0) {
			intent = preparePhoneIntent(intent,curOtherPhone,ContactsContract.CommonDataKinds.Phone.TYPE_OTHER); 
		}
		if (curPagerPhone.length() > 0) {
			intent = preparePhoneIntent(intent,curPagerPhone,ContactsContract.CommonDataKinds.Phone.TYPE_PAGER); 
		}
		// Faxes come last, so they are the first numbers dropped when earlier fields use all three
		// slots.
		if (curHomeFax.length() > 0) {
			intent = preparePhoneIntent(intent,curHomeFax,ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME); 
		}
		if (curWorkFax.length() > 0) {
			intent = preparePhoneIntent(intent,curWorkFax,ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
		}
		// Each email type has its own fixed slot, so no flags are needed here.
		if (curHomeEmail.length() > 0) {
			intent.putExtra("email", curHomeEmail);
			intent.putExtra("email_type", ContactsContract.CommonDataKinds.Email.TYPE_HOME);
		}
		if (curWorkEmail.length() > 0) {
			intent.putExtra("secondary_email", curWorkEmail);
			intent.putExtra("secondary_email_type", ContactsContract.CommonDataKinds.Email.TYPE_WORK);
		}
		if (curOtherEmail.length() > 0) {
			intent.putExtra("tertiary_email", curOtherEmail);
			intent.putExtra("tertiary_email_type", ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
		}
		// Only one postal extra exists; a later address replaces an earlier one
		if (curHomeAddress.length() > 0) {
			intent.putExtra("postal", curHomeAddress);
			intent.putExtra("postal_type", ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
		}
		// With home and work both given, the screen receives only the work address, with
		// TYPE_WORK.
		if (curWorkAddress.length() > 0) {
			intent.putExtra("postal", curWorkAddress);
			intent.putExtra("postal_type", ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
		}
		if (curOtherAddress.length() > 0) {
			intent.putExtra("postal", curOtherAddress);
			intent.putExtra("postal_type", ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
		}
		if (curCompany.length() > 0) {
			intent.putExtra("company", curCompany);
		}
		if (curPosition.length() > 0) {
			intent.putExtra("job_title", curPosition);
		}
		if (curNotes.length() > 0) {
			intent.putExtra("notes", curNotes);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Resetting here lets the next call start with all three slots free.
		mFirstPhoneFilled = false;
		mSecondaryPhoneFilled = false;
		mThirdPhoneFilled = false;
		return intent;
	}
	
	// Puts the number into the first free of the three phone slots; once all are used, it is dropped
	private Intent preparePhoneIntent(Intent intentToFill, String phone, int type) {
		
		if (!mFirstPhoneFilled) {
			intentToFill.putExtra("phone", phone);
			intentToFill.putExtra("phone_type", type);
			mFirstPhoneFilled = true;
		} else {
			if (!mSecondaryPhoneFilled) {
				intentToFill.putExtra("secondary_phone", phone);
				intentToFill.putExtra("secondary_phone_type", type);
				mSecondaryPhoneFilled = true;
			} else {
				if (!mThirdPhoneFilled) {
					intentToFill.putExtra("tertiary_phone", phone);
					intentToFill.putExtra("tertiary_phone_type", type);
					mThirdPhoneFilled = true;
				}
			}
		}
		// The intent is changed in place and returned, so the reassignments in prepareIntent keep
		// the same object.
		return intentToFill;
	}

}
