/*
 * Turns parsed contact data into Android contact records in one of two ways. createContactIntent
 * returns an intent that either opens the app's ScreenAddContact activity carrying the parsed
 * card, or fills the extras of the system insert-contact screen from the static VCardParser value
 * map. In that second path, three instance flags record which of the three phone slots are taken,
 * and they are cleared before the intent is returned. saveContacts skips any screen and writes
 * straight to the contacts provider. It queues one raw-contact insert, then one data-row insert
 * per non-empty field, each pointing back to that first insert, and applies them as a single
 * batch. addPhone and addAddress are the shared row builders for phone, fax and postal entries.
 */
package com.garvofen.att.codescanner.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.garvofen.att.codescanner.parsing.VCardParser;
import com.garvofen.att.codescanner.screen.ScreenAddContact;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds contact intents and writes scanned contacts to the phone book.
 */
public final class ContactIntentHandler extends ContactIntentFactory {

    /**
     * Used only as the package context for the explicit ScreenAddContact intent; saveContacts is
     * static and takes its own context instead.
     */
    private Context context;

    /**
     * Every handler built here takes the ScreenAddContact path, because the constructor sets the
     * routing flag to true.
     */
    public ContactIntentHandler(Context context)
	{
		this.context = context;
		// set this to false if you want to use the linear phone book screen
		useAddContactScreen = true;
	}

	/**
	 * Chooses the branch in createContactIntent: true hands the whole card to ScreenAddContact,
	 * false builds a system insert intent field by field.
	 */
	private boolean useAddContactScreen;

	/**
	 * Slot-taken flags for the three phone extras of the system insert intent, filled strictly in
	 * the order primary, secondary, tertiary; they are instance state shared between addPhoneExtra
	 * and createContactIntent and must be false at the start of each build.
	 */
	boolean primaryPhoneSet = false;
	boolean secondaryPhoneSet = false;
	boolean tertiaryPhoneSet = false;

	/**
	 * Puts the number into the first free phone slot and marks it taken; once all three flags are
	 * true the call changes nothing, so a fourth or later number is silently left out.
	 */
	private Intent addPhoneExtra(Intent intent, String phone, int type)
	{
		if (!primaryPhoneSet)
		{
			intent.putExtra(Contacts.Intents.Insert.PHONE, phone);
			intent.putExtra(Contacts.Intents.Insert.PHONE_TYPE, type);
			primaryPhoneSet = true;
		}
		else if (!secondaryPhoneSet)
		{
			intent.putExtra(Contacts.Intents.Insert.SECONDARY_PHONE, phone);
			intent.putExtra(Contacts.Intents.Insert.SECONDARY_PHONE_TYPE, type);
			secondaryPhoneSet = true;
		}
		else if (!tertiaryPhoneSet)
		{
			intent.putExtra(Contacts.Intents.Insert.TERTIARY_PHONE, phone);
			intent.putExtra(Contacts.Intents.Insert.TERTIARY_PHONE_TYPE, type);
			tertiaryPhoneSet = true;
		}
		// The same intent object is returned, so the caller's reassignment keeps one intent
		// throughout.
		return intent;
	}

    /**
     * Returns an intent ready to start, without starting it; which screen it opens depends only on
     * useAddContactScreen.
     */
    @Override
    public final Intent createContactIntent(ContentResolver contentResolver, VCardParser cardData)
    {
		Intent intent;
		if (useAddContactScreen)
		{
			// Explicit intent to the app's own add-contact activity; putExtra accepts cardData
			// only because VCardParser is Serializable or Parcelable, so the whole parsed card
			// travels with the intent.
			intent = new Intent(this.context, ScreenAddContact.class);
			intent.putExtra("vCardData", cardData);
			// Needed so the intent can be started from a context that is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		else
		{

			// This branch reads from the static VCardParser.getValues() map rather than from
			// cardData; each key read below must be present, because every value is dereferenced
			// with split or length and a missing key throws NullPointerException.
			String name = VCardParser.getValues().get("name");

			String homePhone = VCardParser.getValues().get("homePhone");
			String mobilePhone = VCardParser.getValues().get("mobilePhone");
			String workPhone = VCardParser.getValues().get("workPhone");

			String otherPhone = VCardParser.getValues().get("otherPhone");
			String pagerPhone = VCardParser.getValues().get("pagerPhone");

			String faxHomePhone = VCardParser.getValues().get("faxHomePhone");
			String faxWorkPhone = VCardParser.getValues().get("faxWorkPhone");

			String homeEmail = VCardParser.getValues().get("homeEmail");
			String workEmail = VCardParser.getValues().get("workEmail");
			String otherEmail = VCardParser.getValues().get("otherEmail");

			String homeAddr = VCardParser.getValues().get("homeAddress");
			String workAddr = VCardParser.getValues().get("workAddress");
			String otherAddr = VCardParser.getValues().get("otherAddress");

			String company = VCardParser.getValues().get("company");
			String position = VCardParser.getValues().get("position");

			String note = VCardParser.getValues().get("notes");

			{
				// Rebuilds a semicolon-separated address as readable text from pieces 2 to 6
				// (street, city, region, postcode, country, the same order addAddress uses): ";;1
				// Main St;Springfield;IL;62701;USA" becomes "1 Main St\nSpringfield, IL
				// 62701\nUSA". With two or fewer pieces the raw string is kept unchanged, and
				// since split drops trailing empty pieces, "a;b;c;;;" yields only the street "c".
				String[] addrFields = homeAddr.split(";");
				if (addrFields.length > 2)
					homeAddr = addrFields[2].trim();
				if (addrFields.length > 3)
					homeAddr += "\n" + addrFields[3].trim();
				if (addrFields.length > 4)
					homeAddr += ", " + addrFields[4].trim();
				if (addrFields.length > 5)
					homeAddr += " " + addrFields[5].trim();
				if (addrFields.length > 6)
					homeAddr += "\n" + addrFields[6].trim();

				// Same reformatting for the work address, reusing the array variable.
				addrFields = workAddr.split(";");
				if (addrFields.length > 2)
					workAddr = addrFields[2].trim();
				if (addrFields.length > 3)
					workAddr += "\n" + addrFields[3].trim();
				if (addrFields.length > 4)
					workAddr += ", " + addrFields[4].trim();
				if (addrFields.length > 5)
					workAddr += " " + addrFields[5].trim();
				if (addrFields.length > 6)
					workAddr += "\n" + addrFields[6].trim();

				// Same reformatting for the other address.
				addrFields = otherAddr.split(";");
				if (addrFields.length > 2)
					otherAddr = addrFields[2].trim();
				if (addrFields.length > 3)
					otherAddr += "\n" + addrFields[3].trim();
				if (addrFields.length > 4)
					otherAddr += ", " + addrFields[4].trim();
				if (addrFields.length > 5)
					otherAddr += " " + addrFields[5].trim();
				if (addrFields.length > 6)
					otherAddr += "\n" + addrFields[6].trim();
			}

			// Uses the legacy Contacts insert action, typed with the ContactsContract contact type
			// so the system contact editor handles it.
			intent = new Intent(Contacts.Intents.Insert.ACTION);
			intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

			// Each field is added only when non-empty, so blank card values leave the editor field
			// untouched.
			if (name.length() > 0)
				intent.putExtra(Contacts.Intents.Insert.NAME, name);
			if (homePhone.length() > 0)
			{
				// The home phone goes straight into the primary slot without addPhoneExtra; this
				// is possible because it is tested first and the flags start cleared, so the
				// primary slot is always free here.
				intent.putExtra(Contacts.Intents.Insert.PHONE, homePhone);
				intent.putExtra(Contacts.Intents.Insert.PHONE_TYPE, Contacts.PhonesColumns.TYPE_HOME);
				primaryPhoneSet = true;
			}
			// The remaining numbers fill slots in this fixed order: mobile, work, other, pager,
			// home fax, work fax. For example, with home empty and mobile, work and pager set,
			// mobile becomes primary, work secondary and pager tertiary; any further number is
			// dropped.
			if (mobilePhone.length() > 0)
				intent = addPhoneExtra(intent, mobilePhone, Contacts.PhonesColumns.TYPE_MOBILE);
			if (workPhone.length() > 0)
				intent = addPhoneExtra(intent, workPhone, Contacts.PhonesColumns.TYPE_WORK);
			if (otherPhone.length() > 0)
				intent = addPhoneExtra(intent, otherPhone, Contacts.PhonesColumns.TYPE_OTHER);
			if (pagerPhone.length() > 0)
				intent = addPhoneExtra(intent, pagerPhone, Contacts.PhonesColumns.TYPE_PAGER);

			// Fax numbers share the same three phone slots, so they only land if fewer than three
			// numbers came before them.
			if (faxHomePhone.length() > 0)
				intent = addPhoneExtra(intent, faxHomePhone, Contacts.PhonesColumns.TYPE_FAX_HOME);
			if (faxWorkPhone.length() > 0)
				intent = addPhoneExtra(intent, faxWorkPhone, Contacts.PhonesColumns.TYPE_FAX_WORK);

			// Emails use fixed slots rather than the next free one: home is always primary, work
			// secondary and other tertiary, even when an earlier one is empty.
			if (homeEmail.length() > 0)
			{
				intent.putExtra(Contacts.Intents.Insert.EMAIL, homeEmail);
				intent.putExtra(Contacts.Intents.Insert.EMAIL_TYPE, Contacts.ContactMethodsColumns.TYPE_HOME);
			}
			if (workEmail.length() > 0)
			{
				intent.putExtra(Contacts.Intents.Insert.SECONDARY_EMAIL, workEmail);
				intent.putExtra(Contacts.Intents.Insert.SECONDARY_EMAIL_TYPE, Contacts.ContactMethodsColumns.TYPE_WORK);
			}
			if (otherEmail.length() > 0)
			{
				intent.putExtra(Contacts.Intents.Insert.TERTIARY_EMAIL, otherEmail);
				intent.putExtra(Contacts.Intents.Insert.TERTIARY_EMAIL_TYPE, Contacts.ContactMethodsColumns.TYPE_OTHER);
			}

			if (homeAddr.length() > 0)
			{
				intent.putExtra(Contacts.Intents.Insert.POSTAL, homeAddr);
				intent.putExtra(Contacts.Intents.Insert.POSTAL_TYPE, Contacts.ContactMethodsColumns.TYPE_HOME);
			}

			if (workAddr.length() > 0)
			{
				intent.putExtra(Contacts.Intents.Insert.POSTAL, workAddr);
				intent.putExtra(Contacts.Intents.Insert.POSTAL_TYPE, Contacts.ContactMethodsColumns.TYPE_WORK);
			}

			if (otherAddr.length() > 0)
			{
				intent.putExtra(Contacts.Intents.Insert.POSTAL, otherAddr);
				intent.putExtra(Contacts.Intents.Insert.POSTAL_TYPE, Contacts.ContactMethodsColumns.TYPE_OTHER);
			}

			if (company.length() > 0)
				intent.putExtra(Contacts.Intents.Insert.COMPANY, company);
			if (position.length() > 0)
				intent.putExtra(Contacts.Intents.Insert.JOB_TITLE, position);
			if (note.length() > 0)
				intent.putExtra(Contacts.Intents.Insert.NOTES, note);

			// setFlags replaces any flags, which on this fresh intent just sets NEW_TASK, for the
			// same non-activity launch reason as above.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Clears the slot flags so the next call on this handler starts with all three phone
			// slots free; without this, a second call would find the slots marked taken and drop
			// its numbers.
			primaryPhoneSet = false;
			secondaryPhoneSet = false;
			tertiaryPhoneSet = false;

		}
        // Either branch always assigns the intent, so a non-null intent is returned.
        return intent;
    }

    /**
     * Writes one new contact directly through the content resolver. Each list holds typed fields
     * whose type string picks the row kind, and empty values are skipped. Every getType() call
     * sits outside the per-field try blocks, so a field with a null type throws out of the method
     * before anything is applied.
     */
    public static void saveContacts(
            Context ctx,
            List<ContactField> main,
            List<ContactField> phones,
            List<ContactField> faxes,
            List<ContactField> emails,
            List<ContactField> address,
            List<ContactField> company,
            List<ContactField> url,
            List<ContactField> note
    ) {
        // Operation order matters: the raw-contact insert must stay at index 0, because every
        // later row refers back to it by that index.
        final ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
        // Null account type and name create the raw contact without a sync account.
        builder.withValue(RawContacts.ACCOUNT_TYPE, null);
        builder.withValue(RawContacts.ACCOUNT_NAME, null);
        // From here on, builder is reused for each data row; each build snapshots its values, so
        // reassigning it later does not disturb rows already queued.
        operationList.add(builder.build());
        // Main fields handled here are the name, photo and birthday; any other type in this list
        // is ignored.
        for (ContactField cf : main) {

            // add the name
            if (cf.getType().equals("contact_type_name")) {
                // Each field has its own try block, so a failure building one row only drops that
                // row and the rest of the contact is still saved.
                try {
                    if (!cf.getValue().equals("")) {
                        builder =
                                ContentProviderOperation
                                        .newInsert(ContactsContract.Data.CONTENT_URI);
                        // Fills RAW_CONTACT_ID from the id returned by operation 0, the
                        // raw-contact insert, once the batch runs.
                        builder.withValueBackReference(
                                ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                0
                        );
                        // Phone.MIMETYPE is the common Data.MIMETYPE column, so the same key marks
                        // each data row's kind, here a structured name.
                        builder.withValue(
                                Phone.MIMETYPE,
                                StructuredName.CONTENT_ITEM_TYPE
                        );
                        // Only the display name is written; the provider is left to derive any
                        // name parts from it.
                        builder.withValue(StructuredName.DISPLAY_NAME, cf.getValue());
                        operationList.add(builder.build());
                    }
                } catch (Throwable t) {
                }
            }

            // add the photo
            if (cf.getType().equals("contact_type_image")) {
                try {
                    if (!cf.getValue().equals("")) {
                        // The photo field holds a location to download from; the bitmap is fetched
                        // and encoded as PNG bytes for the photo column. PNG is lossless, so the
                        // quality value of 100 has no effect.
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        Bitmap bm = CodeScannerUtils.downloadBitmap(cf.getValue());
                        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        builder =
                                ContentProviderOperation
                                        .newInsert(ContactsContract.Data.CONTENT_URI);
                        builder.withValueBackReference(
                                ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                0
                        );
                        builder.withValue(
                                Phone.MIMETYPE,
                                CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                        );
                        builder.withValue(
                                CommonDataKinds.Photo.PHOTO, baos.toByteArray()
                        );
                        operationList.add(builder.build());
                    }
                } catch (Throwable t) {
                    // Unlike most fields, a failed photo download or encode is logged before the
                    // photo is skipped.
                    Log.e("codescanner", t.getMessage(), t);
                }
            }

            // add the birthday
            if (cf.getType().equals("contact_type_birthday")) {
                try {
                    if (!cf.getValue().equals("")) {
                        builder =
                                ContentProviderOperation
                                        .newInsert(ContactsContract.Data.CONTENT_URI);
                        builder.withValueBackReference(
                                ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                0
                        );
                        builder.withValue(
                                Phone.MIMETYPE,
                                ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE
                        );
                        // The birthday string is stored as given, with no date parsing or
                        // reformatting.
                        builder.withValue(Event.START_DATE, cf.getValue());
                        builder.withValue(Event.TYPE, Event.TYPE_BIRTHDAY);
                        operationList.add(builder.build());
                    }
                } catch (Throwable t) {
                }
            }
        }

        // add the web page(s)
        for (ContactField cf : url) {
            // Web pages map work and home types to their matching Website types; every other type,
            // including unknown ones, becomes TYPE_OTHER, so no non-empty URL is dropped.
            if (cf.getType().equals("contact_type_work")) {
                try {
                    if (!cf.getValue().equals("")) {
                        builder =
                                ContentProviderOperation
                                        .newInsert(ContactsContract.Data.CONTENT_URI);
                        builder.withValueBackReference(
                                ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                0
                        );
                        builder.withValue(
                                Phone.MIMETYPE,
                                ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
                        );
                        builder.withValue(
                                ContactsContract.CommonDataKinds.Website.URL,
                                cf.getValue());
                        builder.withValue(
                                ContactsContract.CommonDataKinds.Website.TYPE,
                                Website.TYPE_WORK
                        );
                        operationList.add(builder.build());
                    }
                } catch (Throwable t) {
                }
            } else if (cf.getType().equals("contact_type_home")) {
                try {
                    if (!cf.getValue().equals("")) {
                        builder =
                                ContentProviderOperation
                                        .newInsert(ContactsContract.Data.CONTENT_URI);
                        builder.withValueBackReference(
                                ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                0
                        );
                        builder.withValue(
                                Phone.MIMETYPE,
                                ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
                        );
                        builder.withValue(
                                ContactsContract.CommonDataKinds.Website.URL,
                                cf.getValue());
                        builder.withValue(
                                ContactsContract.CommonDataKinds.Website.TYPE,
                                Website.TYPE_HOME
                        );
                        operationList.add(builder.build());
                    }
                } catch (Throwable t) {
                }
            } else {
                try {
                    if (!cf.getValue().equals("")) {
                        builder =
                                ContentProviderOperation
                                        .newInsert(ContactsContract.Data.CONTENT_URI);
                        builder.withValueBackReference(
                                ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                0
                        );
                        builder.withValue(
                                Phone.MIMETYPE,
                                ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
                        );
                        builder.withValue(
                                ContactsContract.CommonDataKinds.Website.URL,
                                cf.getValue());
                        builder.withValue(
                                ContactsContract.CommonDataKinds.Website.TYPE,
                                Website.TYPE_OTHER
                        );
                        operationList.add(builder.build());
                    }
                } catch (Throwable t) {
                }
            }
        }

        // add the phones
        for (ContactField cf : phones) {
            // Each phone type string maps to one Phone type; the checks are independent ifs, but a
            // type can equal only one string, so each field yields at most one row, and unknown
            // types yield none.
            if (cf.getType().equals("contact_type_mobile")) {
                try {
                    if (!cf.getValue().equals("")) {
                        addPhone(operationList, Phone.TYPE_MOBILE, cf.getValue());
                    }
                } catch (Throwable t) {
                }
            }
            if (cf.getType().equals("contact_type_home")) {
                try {
                    if (!cf.getValue().equals("")) {
                        addPhone(operationList, Phone.TYPE_HOME, cf.getValue());
                    }
                } catch (Throwable t) {
                }
            }
            if (cf.getType().equals("contact_type_work")) {
                try {
                    if (!cf.getValue().equals("")) {
                        addPhone(operationList, Phone.TYPE_WORK, cf.getValue());
                    }
                } catch (Throwable t) {
                }
            }
            if (cf.getType().equals("contact_type_pager")) {
                try {
                    if (!cf.getValue().equals("")) {
                        addPhone(operationList, Phone.TYPE_PAGER, cf.getValue());
                    }
                } catch (Throwable t) {
                }
            }
            if (cf.getType().equals("contact_type_other")) {
                try {
                    if (!cf.getValue().equals("")) {
                        addPhone(operationList, Phone.TYPE_OTHER, cf.getValue());
                    }
                } catch (Throwable t) {
                }
            }
        }

        // add the fax numbers
        for (ContactField cf : faxes) {
            // Only home and work faxes are recognised, stored as phone rows with the fax types;
            // other fax types are ignored.
            if (cf.getType().equals("contact_type_home")) {
                try {
                    if (!cf.getValue().equals("")) {
                        addPhone(operationList, Phone.TYPE_FAX_HOME, cf.getValue());
                    }
                } catch (Throwable t) {
                }
            }
            if (cf.getType().equals("contact_type_work")) {
                try {
                    if (!cf.getValue().equals("")) {
                        addPhone(operationList, Phone.TYPE_FAX_WORK, cf.getValue());
                    }
                } catch (Throwable t) {
                    Log.e("codescanner", t.getMessage(), t);
                }
            }
        }

        // add the address(es)
        for (ContactField cf : address) {
            // Each recognised address becomes one structured postal row, split into parts by
            // addAddress; a malformed value that makes addAddress throw drops only that address.
            if (cf.getType().equals("contact_type_home")) {
                try {
                    if (!cf.getValue().equals("")) {
                        addAddress(operationList, StructuredPostal.TYPE_HOME, cf.getValue());
                    }
                } catch (Throwable t) {
                }
            }
            if (cf.getType().equals("contact_type_work")) {
                try {
                    if (!cf.getValue().equals("")) {
                        addAddress(operationList, StructuredPostal.TYPE_WORK, cf.getValue());
                    }
                } catch (Throwable t) {
                }
            }
            if (cf.getType().equals("contact_type_other")) {
                try {
                    if (!cf.getValue().equals("")) {
                        addAddress(operationList, StructuredPostal.TYPE_OTHER, cf.getValue());
                    }
                } catch (Throwable t) {
                }
            }
        }

        // add the mail(s)
        for (ContactField cf : emails) {
            // Email rows store the address in Email.DATA with a type matching work, home or other;
            // unrecognised types are skipped.
            if (cf.getType().equals("contact_type_work")) {
                try {
                    if (!cf.getValue().equals("")) {
                        builder =
                              ContentProviderOperation
                                 .newInsert(ContactsContract.Data.CONTENT_URI);
                        builder.withValueBackReference(
                             ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                              0
                        );
                        builder.withValue(
                             Phone.MIMETYPE,
                             ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                        );
                        builder.withValue(Email.DATA, cf.getValue());
                        builder.withValue(
                             Email.TYPE,
                             Email.TYPE_WORK
                        );
                        operationList.add(builder.build());
                    }
                } catch (Throwable t) {
                }
            }
            if (cf.getType().equals("contact_type_home")) {
                try {
                    if (!cf.getValue().equals("")) {
                        builder =
                              ContentProviderOperation
                                 .newInsert(ContactsContract.Data.CONTENT_URI);
                        builder.withValueBackReference(
                             ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                              0
                        );
                        builder.withValue(
                             Phone.MIMETYPE,
                             ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                        );
                        builder.withValue(Email.DATA, cf.getValue());
                        builder.withValue(
                             Email.TYPE,
                             Email.TYPE_HOME
                        );
                        operationList.add(builder.build());
                    }
                } catch (Throwable t) {
                }
            }
            if (cf.getType().equals("contact_type_other")) {
                try {
                    if (!cf.getValue().equals("")) {
                        builder =
                              ContentProviderOperation
                                 .newInsert(ContactsContract.Data.CONTENT_URI);
                        builder.withValueBackReference(
                             ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                              0
                        );
                        builder.withValue(
                             Phone.MIMETYPE,
                             ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                        );
                        builder.withValue(Email.DATA, cf.getValue());
                        builder.withValue(
                             Email.TYPE,
                             Email.TYPE_OTHER
                        );
                        operationList.add(builder.build());
                    }
                } catch (Throwable t) {
                }
            }
        }

        // add the company name / job title
        String value = "";
        // Company name and job title are merged into one organization row, not one row per field.
        String title = "";
        // When a type appears more than once, the last value in the list wins.
        for (ContactField cf : company) {
            if (cf.getType().equals("contact_type_organization")) {
                value = cf.getValue();
            }
            if (cf.getType().equals("contact_type_title")) {
                title = cf.getValue();
            }
        }
        try {
            // The row is written when either value is non-empty; the missing one is stored as an
            // empty string.
            if (!title.equals("") || !value.equals("")) {
                builder =
                        ContentProviderOperation
                                .newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(
                        ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                        0
                );
                builder.withValue(
                        Phone.MIMETYPE,
                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
                );
                builder.withValue(
                        ContactsContract.CommonDataKinds.Organization.COMPANY, value
                );
                builder.withValue(
                        ContactsContract.CommonDataKinds.Organization.TYPE,
                        ContactsContract.CommonDataKinds.Organization.TYPE_WORK
                );
                builder.withValue(
                        ContactsContract.CommonDataKinds.Organization.TITLE, title
                );
                builder.withValue(
                        ContactsContract.CommonDataKinds.Organization.TYPE,
                        ContactsContract.CommonDataKinds.Organization.TYPE_WORK
                );
                operationList.add(builder.build());
            }
        } catch (Throwable t) {
        }

        // add a note
        for (ContactField cf : note) {
            // Each non-empty note field becomes its own note row, so several notes give several
            // rows.
            if (cf.getType().equals("contact_type_note")) {
                try {
                    if (!cf.getValue().equals("")) {
                        builder = ContentProviderOperation
                                .newInsert(ContactsContract.Data.CONTENT_URI);
                        builder.withValueBackReference(
                                ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                0
                        );
                        builder.withValue(
                                Phone.MIMETYPE,
                                ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE
                        );
                        builder.withValue(
                                ContactsContract.CommonDataKinds.Note.NOTE, cf.getValue()
                        );
                        operationList.add(builder.build());
                    }
                } catch (Throwable t) {
                }
            }
        }


        // The whole list is sent in one applyBatch call. Any failure is only printed, and the
        // method returns normally, so callers get no sign of whether the contact was saved.
        try {
            ctx.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Adds an address
     */
    private static void addAddress(
            ArrayList<ContentProviderOperation> operationList,
            int type,
            String all)
    {
        // Expects up to seven semicolon-separated pieces in the order PO box, extended address,
        // street, city, region, postcode, country. Missing trailing pieces become empty strings,
        // so "PO 5;;Main St 1;Bonn" gives city "Bonn" and empty region, postcode and country.
        String[] pieces = all.split(";");
        String[] addr = new String[7];
        // A value with more than seven pieces overruns the seven-slot array and throws; the
        // caller's catch then skips that address.
        for (int i=0;i<pieces.length;i++) addr[i] = pieces[i];
        for (int i=pieces.length;i<7;i++) addr[i] = "";
        ContentProviderOperation.Builder builder = ContentProviderOperation
           .newInsert(ContactsContract.Data.CONTENT_URI);
        builder.withValueBackReference(
           ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
           0
        );
        builder.withValue(
           Phone.MIMETYPE,
           ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
        );
        builder.withValue(
           StructuredPostal.POBOX, addr[0]
        );
        // The extended address and street are joined with a space into one STREET value, so "Apt
        // 4" and "Main St 1" become "Apt 4 Main St 1"; two empty pieces give a single space.
        builder.withValue(
           StructuredPostal.STREET, addr[1] + " " + addr[2]
        );
        builder.withValue(
           StructuredPostal.CITY, addr[3]
        );
        builder.withValue(
           StructuredPostal.REGION, addr[4]
        );
        builder.withValue(
           StructuredPostal.POSTCODE, addr[5]
        );
        builder.withValue(
           StructuredPostal.COUNTRY, addr[6]
        );
        // type is one of the StructuredPostal TYPE constants chosen by saveContacts.
        builder.withValue(
           StructuredPostal.TYPE, type
        );
        operationList.add(builder.build());
    }

    /**
     * Adds a phone number
     */
    private static void addPhone(
            ArrayList<ContentProviderOperation> operationList,
            int type,
            String phone)
    {
        // Queues a phone row linked to the raw contact at index 0; saveContacts uses it for both
        // phone and fax numbers, telling them apart only by the Phone type value passed in.
        ContentProviderOperation.Builder builder = ContentProviderOperation
           .newInsert(ContactsContract.Data.CONTENT_URI);
        builder.withValueBackReference(
           ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
           0
        );
        builder.withValue(
           Phone.MIMETYPE,
           ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
        );
        // The number is stored verbatim, with no normalisation or formatting.
        builder.withValue(Phone.NUMBER, phone);
        builder.withValue(
           Phone.TYPE,
           type
        );
        operationList.add(builder.build());
    }
}
