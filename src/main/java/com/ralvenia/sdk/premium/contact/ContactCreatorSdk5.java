/*
 * Turns contact data into Android contacts in two ways. prepareIntent(Context, VcpVCard) reads a
 * parsed vCard through the inherited getters and builds an ACTION_INSERT intent that opens the
 * system contact editor with the values already filled in. addContact writes rows straight into
 * the contacts provider from a map of categorized fields. It queues one raw-contact insert and
 * then data rows that point back to it, and runs them all in a single applyBatch. The three
 * phone-slot flags are shared by prepareIntent and preparePhoneIntent, and are only meaningful
 * during one prepareIntent call.
 */
package com.ralvenia.sdk.premium.contact;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.ralvenia.sdk.premium.contact.ContactField.ContactCategory;
import com.ralvenia.sdk.premium.contact.ContactField.ContactType;
import com.garvofen.vcp.VcpParser;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ContactCreator for the ContactsContract API, covering both the editor-intent path and the direct
 * batch insert.
 */
final class ContactCreatorSdk5 extends ContactCreator {


    /**
     * Phone-slot flags: whether the primary, secondary and tertiary phone extras have been written
     * during the current prepareIntent call. They are instance state, so two prepareIntent calls
     * on the same object must not overlap.
     */
    boolean mFirstPhoneFilled = false;
    boolean mSecondaryPhoneFilled = false;
    boolean mThirdPhoneFilled = false;

	@Override
	public Intent prepareIntent(Context context, VcpParser.VcpVCard vCard) {
		// A new parser is made for every call and handed to each inherited getter along with the
		// card.
		VcpParser parser = new VcpParser();
        // ACTION_INSERT on Contacts.CONTENT_TYPE asks the system contacts app to open a
        // new-contact editor. The extras only pre-fill that editor, so nothing is saved until the
        // user confirms.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);


        // A name is only added when the getter returns a non-empty string, which leaves the
        // editor's name field blank otherwise.
        String name = getName(parser, vCard);
        if (name.length()>0)
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);

        // Home numbers go straight into the primary PHONE extra and do not pass through
        // preparePhoneIntent, so they set mFirstPhoneFilled here.
        for (String phone : getPhoneHome(parser, vCard))
        {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
            mFirstPhoneFilled = true;
        }

        // The order of these loops decides which numbers get the three phone slots: mobile, then
        // work, other, pager, home fax and work fax. For example, mobile A, work B, other C and
        // pager D give A primary, B secondary and C tertiary, and D is not added.
        for (String phone : getPhoneMobile(parser, vCard))
            intent = preparePhoneIntent(intent, phone, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);

        for (String phone : getPhoneWork(parser, vCard))
            intent = preparePhoneIntent(intent, phone, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);

        for (String phone : getPhoneOther(parser, vCard))
            intent = preparePhoneIntent(intent, phone, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);

        for (String phone : getPhonePager(parser, vCard))
            intent = preparePhoneIntent(intent, phone, ContactsContract.CommonDataKinds.Phone.TYPE_PAGER);

        for (String phone : getPhoneFaxHome(parser, vCard))
            intent = preparePhoneIntent(intent, phone, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME);
        
        for (String phone : getPhoneFaxWork(parser, vCard))
            intent = preparePhoneIntent(intent, phone, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);

        // Each e-mail category has a fixed extra: home goes to EMAIL, work to SECONDARY_EMAIL and
        // other to TERTIARY_EMAIL. An Intent keeps one value per key, so for a category with
        // several addresses the last one written is the one carried.
        for (String email : getEmailHome(parser, vCard))
        {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
        }


        for (String email : getEmailWork(parser, vCard))
        {
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, email);
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }


        for (String email : getEmailOther(parser, vCard))
        {
            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, email);
            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
        }
        

        // Every address category writes to the same POSTAL and POSTAL_TYPE keys, so the extras end
        // up holding whichever address and type were written last.
        for (String address : getAddressHome(parser, vCard))
        {
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
        }


        for (String address : getAddressWork(parser, vCard))
        {
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
        }

        for (String address : getAddressOther(parser, vCard))
        {
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
        }

        // COMPANY, JOB_TITLE and NOTES are single-value extras, so with several values the last
        // one in each list is kept.
        for (String company : getCompany(parser, vCard))
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);

        for (String position : getPosition(parser, vCard))
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, position);

        for (String note : getNotes(parser, vCard))
            intent.putExtra(ContactsContract.Intents.Insert.NOTES, note);

        // NEW_TASK lets the intent be started from a Context that is not an Activity, such as an
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The slot flags are cleared before returning so the next call starts filling at the
        // primary slot again. If a getter throws, this line is never reached.
        mFirstPhoneFilled = false;
        mSecondaryPhoneFilled = false;
        mThirdPhoneFilled = false;

        return intent;
	}
    
    /**
     * Builds an explicit intent to the caller's activity class and passes the raw contact string
     * under the inherited EXTRA_CONTACT key. No parsing happens here.
     */
    @Override
    public Intent prepareIntent(Activity context, String ralveniaContactInfo, Class<? extends android.app.Activity> classContact) {
    	Intent intent = new Intent(context, classContact);
        intent.putExtra(EXTRA_CONTACT, ralveniaContactInfo);
        // addFlags keeps any flags already on the intent, unlike the setFlags call in the vCard
        // version.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }


    /**
     * Puts the number into the first free slot out of primary, secondary and tertiary and marks
     * that slot as used. When all three are taken, the intent is returned unchanged, so any fourth
     * or later number is dropped.
     */
    private Intent preparePhoneIntent(Intent phoneIntent, String phone, int type)
    {
        if (!mFirstPhoneFilled)
        {
            phoneIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
            phoneIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, type);
            mFirstPhoneFilled = true;
        }
        else if (!mSecondaryPhoneFilled)
        {
            phoneIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, phone);
            phoneIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, type);
            mSecondaryPhoneFilled = true;
        }
        else if (!mThirdPhoneFilled)
        {
            phoneIntent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, phone);
            phoneIntent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, type);
            mThirdPhoneFilled = true;
        }

        return phoneIntent;
    }

    /**
     * Queues a postal-address data row for the raw contact inserted at batch index 0. The value is
     * split on ';' into at most seven parts, and missing parts are padded with "".
     */
    private static void addAddress (ArrayList<ContentProviderOperation> ops, int type, String adress){
    	// String.split drops trailing empty parts. For example, "a;b;;" gives ["a","b"], and the
    	// loops below turn that into [a,b,"","","","",""].
    	String temp[] = adress.split(";");
    	String temp2[] = new String[7];
    	int i = 0;
    	// If there are more than seven parts, temp2[7] throws ArrayIndexOutOfBoundsException.
    	// addContact catches it, so that address is skipped and the rest of the contact is still
    	// saved.
    	while(i<temp.length){
    		temp2[i] = temp[i];
    		i++;
    	}
    	while(i<7){
    		temp2[i] = "";
    		i++;
    	}
    	// Phone.DATAn are the generic data columns. For the postal MIME type, part 0 goes to data5
    	// (PO box), parts 1 and 2 are joined with a space into data4 (street), and parts 3 to 6 go
    	// to data7 to data10 (city, region, postcode, country). So "p;x;1 Main St;Town;Reg;123;FR"
    	// gives street "x 1 Main St".
    	ops.add(ContentProviderOperation.newInsert(
            Data.CONTENT_URI)
            .withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
            .withValue(StructuredName.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
            .withValue(Phone.DATA5, temp2[0])
            .withValue(Phone.DATA4, temp2[1]+" "+temp2[2])
            .withValue(Phone.DATA7, temp2[3])
            .withValue(Phone.DATA8, temp2[4])
            .withValue(Phone.DATA9, temp2[5])
            .withValue(Phone.DATA10, temp2[6])
            .withValue(Phone.TYPE, type)
            .build());
    }
    
    /**
     * Queues a phone-number row with the given fax type. Like every data row here, it links to the
     * raw contact through back-reference index 0.
     */
    private static void addFax (ArrayList<ContentProviderOperation> ops, int type, String value){
    	ops.add(ContentProviderOperation.newInsert(
                Data.CONTENT_URI)
                .withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
                .withValue(StructuredName.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, value)
                .withValue(Phone.TYPE, type)
                .build());
    }
    
    /**
     * Saves a contact directly, with no editor shown. One operation list is built and applied as a
     * single batch, so every row is submitted together with the raw contact it belongs to. The
     * catch blocks around each field mean a field that fails while its row is being built is left
     * out, and the others still go in.
     */
    public static void addContact(Context c, Map<ContactCategory, List<ContactField>> champs) {
        	ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        	// This raw-contact insert must stay at index 0, because every later row takes its
        	// RAW_CONTACT_ID from the result of operation 0. A null account type and name make a
        	// local contact that is not tied to any sync account.
        	ops.add(ContentProviderOperation.newInsert(
        	            RawContacts.CONTENT_URI)
        	            .withValue(RawContacts.ACCOUNT_TYPE, null)
        	            .withValue(RawContacts.ACCOUNT_NAME, null)
        	            .build());

        	String first = "";
        	String last = "";
        	Bitmap image = null;
        	
        	// Only the first name, last name and image fields of the main category are used. If a
        	// type appears more than once, the later field overwrites the earlier one.
        	if (champs.get(ContactCategory.CATEGORY_MAIN)!=null){
            	for (ContactField c2 : champs.get(ContactCategory.CATEGORY_MAIN)) {
            		if (c2.getType().equals(ContactType.TYPE_FIRSTNAME)){
        				first = c2.getValue();
            		}else if (c2.getType().equals(ContactType.TYPE_LASTNAME)){
        				// The last name is stored with a leading space so it can be joined
        				// straight onto the first name. "Ann" and "Lee" give "Ann Lee", while a
        				// last name alone gives " Lee".
        				last = " "+c2.getValue();
            		}else if (c2.getType().equals(ContactType.TYPE_IMAGE)){
            			// An image field counts only when it is a ContactFieldImage that has a
            			// non-null bitmap.
            			if (c2 instanceof ContactFieldImage) {
            				ContactFieldImage cfi = (ContactFieldImage) c2;
            				if (cfi.getBitmap()!=null) 
            					image = cfi.getBitmap();
            			}
            		}

            	}
            }
            try {
            	// A name row is queued only when at least one of first and last is non-empty.
            	// Otherwise the contact is saved without a structured name.
            	if (first.equals("")&&last.equals("")){
            	}else{
            		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                		.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
                		.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                		.withValue(StructuredName.DISPLAY_NAME, first+last)
                		.build());        		
            	}
        	} catch (Throwable e) {
        	}
        	
            if (image != null){
            	try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The bitmap is encoded as PNG. PNG is lossless, so the quality argument of
					// 100 has no effect. The resulting bytes become the photo row.
					image.compress(CompressFormat.PNG, 100, baos);
					ops.add(ContentProviderOperation.newInsert(
							Data.CONTENT_URI)
							.withValueBackReference(Photo.RAW_CONTACT_ID, 0)
							.withValue(Data.MIMETYPE,
									Photo.CONTENT_ITEM_TYPE)
							.withValue(Photo.PHOTO, baos.toByteArray())
					.build());
				} catch (Throwable e) {
					// A failure while encoding or building the photo row is logged, and the
					// contact is still saved without a photo.
					Log.e("ralvenia",e.getMessage() ,e);
				}
            }
            
            // Website types are mapped as follows: work becomes TYPE_WORK, personal becomes
            // TYPE_HOME, and any other field type becomes TYPE_OTHER. Empty values are skipped.
            if (champs.get(ContactCategory.CATEGORY_URL)!=null){
            	for (ContactField c2 : champs.get(ContactCategory.CATEGORY_URL)) {
            		if (c2.getType().equals(ContactType.TYPE_WORK)){
            			try {
            				if (!c2.getValue().equals("")){

            					ops.add(ContentProviderOperation.newInsert(
            							Data.CONTENT_URI)
            							.withValueBackReference(Website.RAW_CONTACT_ID, 0)
            							.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
            							.withValue(Website.URL, c2.getValue())
            							.withValue(Website.TYPE, Website.TYPE_WORK)
            					.build());
            				}
            			} catch (Throwable e) {}
            		}else if (c2.getType().equals(ContactType.TYPE_PERSONAL)){
            			try {
            				if (!c2.getValue().equals("")){
            					ops.add(ContentProviderOperation.newInsert(
            							Data.CONTENT_URI)
            							.withValueBackReference(Website.RAW_CONTACT_ID, 0)
            							.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
            							.withValue(Website.URL, c2.getValue())
            							.withValue(Website.TYPE, Website.TYPE_HOME)
            					.build());
            				}
            			} catch (Throwable e) {}
            		}else{
            			try {
            				if (!c2.getValue().equals("")){
            					ops.add(ContentProviderOperation.newInsert(
            					Data.CONTENT_URI)
            							.withValueBackReference(Website.RAW_CONTACT_ID, 0)
            							.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
            							.withValue(Website.URL, c2.getValue())
            							.withValue(Website.TYPE, Website.TYPE_OTHER)
            							.build());
            				}
            			} catch (Throwable e) {}
        			}
            	}
            }
            
            // Each phone type is tested separately. Mobile, home, work, pager and other are mapped
            // to the Phone type with the matching name, field types not listed add no row, and
            // empty values are skipped.
            if (champs.get(ContactCategory.CATEGORY_PHONE)!=null){
            	for (ContactField c2 : champs.get(ContactCategory.CATEGORY_PHONE)) {
            		if (c2.getType().equals(ContactType.TYPE_MOBILE)){
            			try {
            				if (!c2.getValue().equals("")){
            					ops.add(ContentProviderOperation.newInsert(
            							Data.CONTENT_URI)
            							.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
            							.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
            							.withValue(Phone.NUMBER, c2.getValue())
            							.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
            					.build());
            				}
            			} catch (Throwable e) {}
            		}
            		if (c2.getType().equals(ContactType.TYPE_HOME)){
            			try {
            				if (!c2.getValue().equals("")){
            					ops.add(ContentProviderOperation.newInsert(
            							Data.CONTENT_URI)
            							.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
            							.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
            							.withValue(Phone.NUMBER, c2.getValue())
            							.withValue(Phone.TYPE, Phone.TYPE_HOME)
            					.build());
            				}
            			} catch (Throwable e) {}
            		}
            		if (c2.getType().equals(ContactType.TYPE_WORK)){
            			try {
            				if (!c2.getValue().equals("")){
            					ops.add(ContentProviderOperation.newInsert(
            							Data.CONTENT_URI)
            							.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
            							.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
            							.withValue(Phone.NUMBER, c2.getValue())
            							.withValue(Phone.TYPE, Phone.TYPE_WORK)
            					.build());
            				}
            			} catch (Throwable e) {}
            		}
            		if (c2.getType().equals(ContactType.TYPE_PAGER)){
            			try {
            				if (!c2.getValue().equals("")){
            					ops.add(ContentProviderOperation.newInsert(
            							Data.CONTENT_URI)
            							.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
            							.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
            							.withValue(Phone.NUMBER, c2.getValue())
            							.withValue(Phone.TYPE, Phone.TYPE_PAGER)
            					.build());
            				}
            			} catch (Throwable e) {}
            		}
            		if (c2.getType().equals(ContactType.TYPE_OTHER)){
            			try {
            				if (!c2.getValue().equals("")){
            					ops.add(ContentProviderOperation.newInsert(
            							Data.CONTENT_URI)
            							.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
            							.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
            							.withValue(Phone.NUMBER, c2.getValue())
            							.withValue(Phone.TYPE, Phone.TYPE_OTHER)
            					.build());
            				}
            			} catch (Throwable e) {}
            		}
            	}
            }
            
            // Only home and work fax fields are turned into rows, as TYPE_FAX_HOME and
            // TYPE_FAX_WORK. Other types in the fax category are ignored.
            if (champs.get(ContactCategory.CATEGORY_FAX)!=null){
            	for (ContactField c2 : champs.get(ContactCategory.CATEGORY_FAX)) {
            		if (c2.getType().equals(ContactType.TYPE_HOME)){
            			try {
            				if (!c2.getValue().equals(""))
            				addFax(ops, Phone.TYPE_FAX_HOME, c2.getValue());
            			} catch (Throwable e) {}
            		}
            		if (c2.getType().equals(ContactType.TYPE_WORK)){
            			try {
            				if (!c2.getValue().equals(""))
            				addFax(ops, Phone.TYPE_FAX_WORK, c2.getValue());
            			} catch (Throwable e) {Log.e("ralvenia",e.getMessage() ,e);}
        			}
            	}
            }
            
            // Home, work and other addresses each go through addAddress with the matching
            // StructuredPostal type. An address that throws while being split is caught here.
            if (champs.get(ContactCategory.CATEGORY_ADDRESS)!=null){
            	for (ContactField c2 : champs.get(ContactCategory.CATEGORY_ADDRESS)) {
            		if (c2.getType().equals(ContactType.TYPE_HOME)){
            			try {
            				if (!c2.getValue().equals(""))
            				addAddress(ops, StructuredPostal.TYPE_HOME, c2.getValue());
            			} catch (Throwable e) {}
            		}
            		if (c2.getType().equals(ContactType.TYPE_WORK)){
            			try {
            				if (!c2.getValue().equals(""))
            				addAddress(ops, StructuredPostal.TYPE_WORK, c2.getValue());
            			} catch (Throwable e) {}
            		}
            		if (c2.getType().equals(ContactType.TYPE_OTHER)){
            			try {
            				if (!c2.getValue().equals(""))
            				addAddress(ops, StructuredPostal.TYPE_OTHER, c2.getValue());
            			} catch (Throwable e) {}
            		}

            	}
            }
            
            // E-mail rows store the address in Email.DATA. Work, home and other field types each
            // give one row, and empty values are skipped.
            if (champs.get(ContactCategory.CATEGORY_EMAIL)!=null){
            	for (ContactField c2 : champs.get(ContactCategory.CATEGORY_EMAIL)) {
            		if (c2.getType().equals(ContactType.TYPE_WORK)){
            			try {
            				if (!c2.getValue().equals("")){
            					ops.add(ContentProviderOperation.newInsert(
                            	Data.CONTENT_URI)
                            			.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
                            			.withValue(StructuredName.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                            			.withValue(Email.DATA, c2.getValue())
                            			.withValue(Email.TYPE, Email.TYPE_WORK)
                            			.build());
                            }
                            	} catch (Throwable e) {}
                        }
                            
            		if (c2.getType().equals(ContactType.TYPE_HOME)){
            			try {
            				if (!c2.getValue().equals("")){
            					ops.add(ContentProviderOperation.newInsert(
                                        Data.CONTENT_URI)
                                                .withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
                                                .withValue(StructuredName.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                                                .withValue(Email.DATA, c2.getValue())
                                                .withValue(Email.TYPE, Phone.TYPE_HOME)
                                                .build());
                                }
                            	} catch (Throwable e) {}
                            }
                            
            		if (c2.getType().equals(ContactType.TYPE_OTHER)){
            			try {
            				if (!c2.getValue().equals("")){
                                        ops.add(ContentProviderOperation.newInsert(
                                                Data.CONTENT_URI)
                                                        .withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
                                                        .withValue(StructuredName.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                                                        .withValue(Email.DATA, c2.getValue())
                                                        .withValue(Email.TYPE, Email.TYPE_OTHER)
                                                        .build());
        			        }
        			    } catch (Throwable e) {}
        			}
            	}
            }
            
            // An organization value is split on ';', where the first part is the company and the
            // second is the job title. For example, "Acme;Engineer" gives company Acme and title
            // Engineer, and "Acme" sets only the company.
            String company="",position = "";
            if (champs.get(ContactCategory.CATEGORY_ORGANIZATION)!=null){
            	for (ContactField c2 : champs.get(ContactCategory.CATEGORY_ORGANIZATION)) {
                	company = "";
                	position = "";
                	String tmp[] = c2.getValue().split(";");
                	if (tmp.length == 1){
                	    company = tmp[0];
                	}else if (tmp.length >= 2){
                		company = tmp[0];
                	         position = tmp[1];
                	}
            		// Only organization fields of type other or work produce a row, and only when
            		// the company or the title is non-empty.
            		if (c2.getType().equals(ContactType.TYPE_OTHER)){
            			try {

            				if (position.equals("")&&company.equals("")){
            				}else{
            					ops.add(ContentProviderOperation.newInsert(
                                                        Data.CONTENT_URI)
                                                                .withValueBackReference(Organization.RAW_CONTACT_ID, 0)
                                                                .withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                                                                .withValue(Organization.COMPANY, company)
                                                                .withValue(Organization.TYPE, Organization.TYPE_OTHER)
                                                .withValue(Organization.TITLE, position)
                                                .withValue(Organization.TYPE, Organization.TYPE_OTHER)
                                                .build());
            				}
            			} catch (Throwable e) {}
            		}
            		if (c2.getType().equals(ContactType.TYPE_WORK)){
            			try {
            				if (position.equals("")&&company.equals("")){
            				}else{
                                ops.add(ContentProviderOperation.newInsert(
                                                Data.CONTENT_URI)
                                                        .withValueBackReference(Organization.RAW_CONTACT_ID, 0)
                                                        .withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                                                        .withValue(Organization.COMPANY, company)
                                                        .withValue(Organization.TYPE, Organization.TYPE_WORK)
                                                        .withValue(Organization.TITLE, position)
                                                        .withValue(Organization.TYPE, Organization.TYPE_WORK)
                                                        .build());
            				}
            			} catch (Throwable e) {}
            		}
            	}
            }
            
            // The other category holds notes, nicknames and birthdays. A birthday value is stored
            // as-is in Event.START_DATE, with no date parsing.
            if (champs.get(ContactCategory.CATEGORY_OTHER)!=null){
            	for (ContactField c2 : champs.get(ContactCategory.CATEGORY_OTHER)) {
            		if (c2.getType().equals(ContactType.TYPE_NOTE)){
            			try {
            				if (!c2.getValue().equals(""))
            				ops.add(ContentProviderOperation.newInsert(
            						Data.CONTENT_URI)
            						.withValueBackReference(Note.RAW_CONTACT_ID, 0)
            						.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
            						.withValue(Note.NOTE, c2.getValue())
            						.build());
            			} catch (Throwable e) {}
            		}
            		if (c2.getType().equals(ContactType.TYPE_NICKNAME)){
            			try {
            				if (!c2.getValue().equals(""))
            				ops.add(ContentProviderOperation.newInsert(
            						Data.CONTENT_URI)
            						.withValueBackReference(Nickname.RAW_CONTACT_ID, 0)
            						.withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE)
            						.withValue(Nickname.NAME, c2.getValue())
            						.build());
            			} catch (Throwable e) {}
            		}
            		if (c2.getType().equals(ContactType.TYPE_BIRTHDAY)){
            			try {
            				if (!c2.getValue().equals(""))
            				ops.add(ContentProviderOperation.newInsert(
                    				Data.CONTENT_URI)
                    				.withValueBackReference(Event.RAW_CONTACT_ID, 0)
                    				.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
                    				.withValue(Event.START_DATE, c2.getValue())
                    				.withValue(Event.TYPE, Event.TYPE_BIRTHDAY)
                    				.build());
            			} catch (Throwable e) {}
            		}
            	}
            }
        	// The whole batch is applied under ContactsContract.AUTHORITY. If it fails, only a
        	// stack trace is printed and the caller is not told; the method returns normally
        	// either way.
        	try {
        		c.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        	} catch (Throwable e) {
        		e.printStackTrace();
        	}
        }
	
}
