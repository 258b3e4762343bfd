/*
 * Turns parsed contact data into either an Android intent or one batch of writes to the system
 * contacts provider. The instance method createIntent either opens the in-app add-contact screen
 * with the parser attached, or reads a flat property map from VCardParser and packs it into a
 * contacts Insert intent. It uses three boolean fields to hand out the primary, secondary and
 * tertiary phone slots in order. The static insertContact takes a map of categorized ContactField
 * lists and queues ContentProviderOperations: a raw contact first, then data rows that refer back
 * to it, some produced by addPostalAddress and addPhoneNumber, all applied in a single applyBatch
 * call at the end.
 */
package com.garvofen.att.codescanner.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Contacts;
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

import com.garvofen.att.codescanner.parsing.VCardParser;
import com.garvofen.att.codescanner.screen.ScreenAddContact;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final public class ContactExporter extends ContactIntentSource {

   /**
    * Slot flags for the insert intent. putPhoneExtra fills the first slot whose flag is false and
    * sets it; createIntent sets the primary flag for the home number and clears all three once the
    * intent is built, so the next call starts with free slots.
    */
   boolean hasPrimaryPhone = false;
   boolean hasSecondaryPhone = false;
   boolean hasTertiaryPhone = false;
   /**
    * Chooses the branch taken in createIntent; the constructor sets it to true.
    */
   private boolean openAppScreen;
   /**
    * Supplies the package context for the explicit intent to ScreenAddContact.
    */
   private Context context;


   /**
    * Both branches set FLAG_ACTIVITY_NEW_TASK, so the result can be started from a context that is
    * not an activity. In the screen branch the vCardParser argument travels as an extra; in the
    * other branch every value comes from the static VCardParser.getProperties() map rather than
    * from that argument.
    */
   @Override
   public final Intent createIntent(final ContentResolver contentResolver, final VCardParser vCardParser) {
      Intent intent = null;


      if (this.openAppScreen) {

         intent = new Intent(this.context, ScreenAddContact.class);
         // The parser object is carried under the key "vCardData"; whatever reads it back has to
         // use the same key.
         intent.putExtra("vCardData",vCardParser);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      } else {

         // Each value is cast to String and later dereferenced with length() or split(), so every
         // one of these keys must map to a non-null String. A missing key ends in a
         // NullPointerException before any intent is returned.
         final String name = (String) VCardParser.getProperties().get("name");
         final String homePhone = (String) VCardParser.getProperties().get("homePhone");
         final String mobilePhone = (String) VCardParser.getProperties().get("mobilePhone");
         final String workPhone = (String) VCardParser.getProperties().get("workPhone");
         final String otherPhone = (String) VCardParser.getProperties().get("otherPhone");
         final String pagerPhone = (String) VCardParser.getProperties().get("pagerPhone");
         final String homeFax = (String) VCardParser.getProperties().get("faxHomePhone");
         final String workFax = (String) VCardParser.getProperties().get("faxWorkPhone");
         final String homeEmail = (String) VCardParser.getProperties().get("homeEmail");
         final String workEmail = (String) VCardParser.getProperties().get("workEmail");
         final String otherEmail = (String) VCardParser.getProperties().get("otherEmail");
         String homeAddress = (String) VCardParser.getProperties().get("homeAddress");
         String workAddress = (String) VCardParser.getProperties().get("workAddress");
         String otherAddress = (String) VCardParser.getProperties().get("otherAddress");
         final String company = (String) VCardParser.getProperties().get("company");
         final String position = (String) VCardParser.getProperties().get("position");
         final String notes = (String) VCardParser.getProperties().get("notes");

         // Rebuilds a semicolon-separated address into display lines from parts 2 to 6, ignoring
         // parts 0 and 1. For ";;S;C;R;P;N" the parts are ["", "", "S", "C", "R", "P", "N"],
         // giving "S\nC, R P\nN". With two or fewer parts the original string stays unchanged.
         // String.split drops trailing empty parts, so "a;b;c;;" has three parts and becomes just
         // "c".
         String[] addressArray = homeAddress.split(";");
         if (addressArray.length > 2) {
            homeAddress = addressArray[2].trim();
         }
         if (addressArray.length > 3) {
            homeAddress += "\n"+addressArray[3].trim();
         }
         if (addressArray.length > 4) {
            homeAddress += ", "+addressArray[4].trim();
         }
         if (addressArray.length > 5) {
            homeAddress += " "+addressArray[5].trim();
         }
         if (addressArray.length > 6) {
            homeAddress += "\n"+addressArray[6].trim();
         }

         // Same reshaping for the work address, with the same part positions and the same
         // unchanged result for two or fewer parts.
         addressArray = workAddress.split(";");
         if (addressArray.length > 2) {
            workAddress = addressArray[2].trim();
         }
         if (addressArray.length > 3) {
            workAddress += "\n"+addressArray[3].trim();
         }
         if (addressArray.length > 4) {
            workAddress += ", "+addressArray[4].trim();
         }
         if (addressArray.length > 5) {
            workAddress += " "+addressArray[5].trim();
         }
         if (addressArray.length > 6) {
            workAddress += "\n"+addressArray[6].trim();
         }

         // Same reshaping for the other address.
         addressArray = otherAddress.split(";");
         if (addressArray.length > 2) {
            otherAddress = addressArray[2].trim();
         }
         if (addressArray.length > 3) {
            otherAddress += "\n"+addressArray[3].trim();
         }
         if (addressArray.length > 4) {
            otherAddress += ", "+addressArray[4].trim();
         }
         if (addressArray.length > 5) {
            otherAddress += " "+addressArray[5].trim();
         }
         if (addressArray.length > 6) {
            otherAddress += "\n"+addressArray[6].trim();
         }


         // The legacy Contacts.Intents.Insert extras hold one name, up to three phones and three
         // emails, but only one postal address.
         intent = new Intent(Contacts.Intents.Insert.ACTION);
         intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
         // Empty strings are skipped so the insert form receives no blank entries.
         if (name.length() > 0) {
            intent.putExtra(Contacts.Intents.Insert.NAME, name);
         }

         // A non-empty home number always takes the primary slot directly and marks it used, so
         // numbers passed to putPhoneExtra afterwards start at the secondary slot. With home,
         // mobile, work and pager all set, home is primary, mobile secondary, work tertiary and
         // pager is dropped.
         if (homePhone.length() > 0) {
            intent.putExtra(Contacts.Intents.Insert.PHONE, homePhone);
            intent.putExtra(Contacts.Intents.Insert.PHONE_TYPE, Contacts.PhonesColumns.TYPE_HOME);
            this.hasPrimaryPhone = true;
         }


         // The remaining numbers are offered to putPhoneExtra in this order; once three slots are
         // taken later numbers are dropped, so reordering these blocks changes which numbers
         // survive.
         if(mobilePhone.length()> 0){
            intent = this.putPhoneExtra(intent, mobilePhone, Contacts.PhonesColumns.TYPE_MOBILE);
         }

         if (workPhone.length() > 0) {
            intent = this.putPhoneExtra(intent, workPhone, Contacts.PhonesColumns.TYPE_WORK);
         }

         if (otherPhone.length() > 0) {
            intent = this.putPhoneExtra(intent, otherPhone, Contacts.PhonesColumns.TYPE_OTHER);
         }

         if(pagerPhone.length()>0){
            intent = this.putPhoneExtra(intent, pagerPhone, Contacts.PhonesColumns.TYPE_PAGER);
         }
         if(homeFax.length()>0){
            intent = this.putPhoneExtra(intent, homeFax, Contacts.PhonesColumns.TYPE_FAX_HOME);
         }
         if(workFax.length()>0){
            intent = this.putPhoneExtra(intent, workFax, Contacts.PhonesColumns.TYPE_FAX_WORK);
         }


         // Each email kind has a fixed slot: home primary, work secondary, other tertiary, whether
         // or not the others are empty.
         if (homeEmail.length() > 0) {
            intent.putExtra(Contacts.Intents.Insert.EMAIL, homeEmail);
            intent.putExtra(Contacts.Intents.Insert.EMAIL_TYPE, Contacts.ContactMethodsColumns.TYPE_HOME);
         }
         if (workEmail.length() > 0) {
            intent.putExtra(Contacts.Intents.Insert.SECONDARY_EMAIL, workEmail);
            intent.putExtra(Contacts.Intents.Insert.SECONDARY_EMAIL_TYPE, Contacts.ContactMethodsColumns.TYPE_WORK);
         }
         if (otherEmail.length() > 0) {
            intent.putExtra(Contacts.Intents.Insert.TERTIARY_EMAIL, otherEmail);
            intent.putExtra(Contacts.Intents.Insert.TERTIARY_EMAIL_TYPE, Contacts.ContactMethodsColumns.TYPE_OTHER);
         }


         // All three addresses write the same POSTAL and POSTAL_TYPE keys, so each putExtra
         // replaces the previous value. When several are non-empty only the last one written
         // stays: other over work over home.
         if (homeAddress.length() > 0) {
            intent.putExtra(Contacts.Intents.Insert.POSTAL, homeAddress);
            intent.putExtra(Contacts.Intents.Insert.POSTAL_TYPE, Contacts.ContactMethodsColumns.TYPE_HOME);
         }
         if (workAddress.length() > 0) {
            intent.putExtra(Contacts.Intents.Insert.POSTAL, workAddress);
            intent.putExtra(Contacts.Intents.Insert.POSTAL_TYPE, Contacts.ContactMethodsColumns.TYPE_WORK);
         }
         if (otherAddress.length() > 0) {
            intent.putExtra(Contacts.Intents.Insert.POSTAL, otherAddress);
            intent.putExtra(Contacts.Intents.Insert.POSTAL_TYPE, Contacts.ContactMethodsColumns.TYPE_OTHER);
         }
         if (company.length() > 0) {
            intent.putExtra(Contacts.Intents.Insert.COMPANY, company);
         }
         if (position.length() > 0) {
            intent.putExtra(Contacts.Intents.Insert.JOB_TITLE, position);
         }
         if (notes.length() > 0) {
            intent.putExtra(Contacts.Intents.Insert.NOTES, notes);
         }

         // setFlags replaces the whole flag set, leaving FLAG_ACTIVITY_NEW_TASK as the only flag.
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         // Resetting the slot flags lets the same instance build another intent with all three
         // phone slots free; otherwise a second call would find slots already marked as used and
         // drop numbers.
         this.hasPrimaryPhone = false;
         this.hasSecondaryPhone = false;
         this.hasTertiaryPhone = false;
      }

      return intent;
   }

   /**
    * Puts number into the first free phone slot, primary then secondary then tertiary, and marks
    * that slot used. With all three taken the intent comes back unchanged. The returned object is
    * the same intent that was passed in.
    */
   private Intent putPhoneExtra(Intent intent, String number, int type){
      if (!this.hasPrimaryPhone) {
         intent.putExtra(Contacts.Intents.Insert.PHONE, number);
         intent.putExtra(Contacts.Intents.Insert.PHONE_TYPE, type);
         this.hasPrimaryPhone = true;
      } else if (!this.hasSecondaryPhone) {
         intent.putExtra(Contacts.Intents.Insert.SECONDARY_PHONE, number);
         intent.putExtra(Contacts.Intents.Insert.SECONDARY_PHONE_TYPE, type);
         this.hasSecondaryPhone = true;
      } else if (!this.hasTertiaryPhone) {
         intent.putExtra(Contacts.Intents.Insert.TERTIARY_PHONE, number);
         intent.putExtra(Contacts.Intents.Insert.TERTIARY_PHONE_TYPE, type);
         this.hasTertiaryPhone = true;
      }

      return intent;
   }


   /**
    * Inserts a contact into the contacts database.
    *
    * @param context Application context
    * @param fields  Contact data
    */
   public static void insertContact(Context context, Map fields) {

      // Operations are applied in list order. Index 0 has to be the raw contact insert, because
      // each data row below uses withValueBackReference(Data.RAW_CONTACT_ID, 0) to take the id
      // produced by the first operation; inserting anything ahead of it would point every data row
      // at the wrong result.
      ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

      // Null account type and name create a raw contact that is not tied to any account.
      ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                              .withValue(RawContacts.ACCOUNT_TYPE, null)
                              .withValue(RawContacts.ACCOUNT_NAME, null)
                              .build());

      // Both start empty so a missing name part adds nothing to the display name.
      String firstName = "";
      String lastName = "";
      Bitmap image = null;

      // Each category key maps to a List of ContactField, and a missing key skips the category.
      // When several first names, last names or photos appear, the last one in the list wins.
      if (fields.get(ContactCategory.CATEGORY_MAIN) != null) {
         for (ContactField field : (List<ContactField>) fields.get(ContactCategory.CATEGORY_MAIN)) {
            if (field.getType().matchesType(ContactType.TYPE_FIRSTNAME)) {
               firstName = field.getValue();
            }
            else if (field.getType().matchesType(ContactType.TYPE_LASTNAME)) {
               // The leading space separates the parts when they are joined: "Ann" and "Lee" give
               // "Ann Lee". With no first name the display name becomes " Lee".
               lastName = " "+field.getValue();
            }
            else if (field.getType().matchesType(ContactType.TYPE_IMAGE)) {
               // Only ContactPhoto fields with a non-null bitmap provide an image; other
               // image-typed fields are ignored.
               if (field instanceof ContactPhoto) {
                  ContactPhoto photo = (ContactPhoto) field;
                  if (photo.getBitmap() != null) {
                     image = photo.getBitmap();
                  }
               }
            }
         }
      }
      try {
         // A name row is added only when at least one part is non-empty. The catch swallows any
         // failure so the remaining rows are still queued.
         if (!firstName.equals("") || !lastName.equals("")) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                                    .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                                    .withValue(StructuredName.DISPLAY_NAME, firstName+lastName)
                                    .build());
         }
      } catch (Throwable t) {
      }

      // A photo row is queued only when some photo field carried a bitmap.
      if (image != null) {
         try {
            // Pack photo data.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless; the compressed bytes go into the Photo.PHOTO column of the row
            // below.
            image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

            // A failure while compressing or building this row is logged, and the contact is still
            // saved without a photo.
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                                    .withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
                                    .withValue(Photo.PHOTO, byteArrayOutputStream.toByteArray())
                                    .build());
         } catch (Throwable t) {
            Log.e("ralvenia", t.getMessage(), t);
         }
      }

      // URL fields become Website rows: work maps to TYPE_WORK, personal to TYPE_HOME, and
      // anything else to TYPE_OTHER. Empty values are skipped.
      if (fields.get(ContactCategory.CATEGORY_URL) != null) {
         for (ContactField field : (List<ContactField>) fields.get(ContactCategory.CATEGORY_URL)) {
            // Each field has its own try block catching any Throwable. A field whose getValue()
            // returns null makes equals throw, so that field is skipped while the loop continues
            // with the next one.
            if (field.getType().matchesType(ContactType.TYPE_WORK)) {
               try {
                  if (!field.getValue().equals("")) {
                     ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                                             .withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
                                             .withValue(Website.URL, field.getValue())
                                             .withValue(Website.TYPE, Website.TYPE_WORK)
                                             .build());
                  }
               } catch (Throwable t) {
               }
            }
            else if (field.getType().matchesType(ContactType.TYPE_PERSONAL)) {
               try {
                  if (!field.getValue().equals("")) {
                     ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                                             .withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
                                             .withValue(Website.URL, field.getValue())
                                             .withValue(Website.TYPE, Website.TYPE_HOME)
                                             .build());
                  }
               } catch (Throwable t) {
               }
            }
            else {
               // Because this final branch catches every remaining type, each URL field with a
               // non-empty value yields exactly one row.
               try {
                  if (!field.getValue().equals("")) {
                     ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                                             .withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
                                             .withValue(Website.URL, field.getValue())
                                             .withValue(Website.TYPE, Website.TYPE_OTHER)
                                             .build());
                  }
               } catch (Throwable t) {
               }
            }
         }
      }

      // Unlike the URL loop, these are separate if statements rather than else-if. A field for
      // which more than one matchesType check is true adds one phone row per match, and a field
      // matching none adds nothing.
      if (fields.get(ContactCategory.CATEGORY_PHONE) != null) {
         for (ContactField field : (List<ContactField>) fields.get(ContactCategory.CATEGORY_PHONE)) {
            if (field.getType().matchesType(ContactType.TYPE_MOBILE)) {
               try {
                  if (!field.getValue().equals("")) {
                     ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                                             .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                                             .withValue(Phone.NUMBER, field.getValue())
                                             .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                                             .build());
                  }
               } catch (Throwable t) {
               }
            }
            if (field.getType().matchesType(ContactType.TYPE_HOME)) {
               try {
                  if (!field.getValue().equals("")) {
                     ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                                             .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                                             .withValue(Phone.NUMBER, field.getValue())
                                             .withValue(Phone.TYPE, Phone.TYPE_HOME)
                                             .build());
                  }
               } catch (Throwable t) {
               }
            }
            if (field.getType().matchesType(ContactType.TYPE_WORK)) {
               try {
                  if (!field.getValue().equals("")) {
                     ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                                             .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                                             .withValue(Phone.NUMBER, field.getValue())
                                             .withValue(Phone.TYPE, Phone.TYPE_WORK)
                                             .build());
                  }
               } catch (Throwable t) {
               }
            }
            if (field.getType().matchesType(ContactType.TYPE_PAGER)) {
               try {
                  if (!field.getValue().equals("")) {
                     ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                                             .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                                             .withValue(Phone.NUMBER, field.getValue())
                                             .withValue(Phone.TYPE, Phone.TYPE_PAGER)
                                             .build());
                  }
               } catch (Throwable t) {
               }
            }
            if (field.getType().matchesType(ContactType.TYPE_OTHER)) {
               try {
                  if (!field.getValue().equals("")) {
                     ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                                             .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                                             .withValue(Phone.NUMBER, field.getValue())
                                             .withValue(Phone.TYPE, Phone.TYPE_OTHER)
                                             .build());
                  }
               } catch (Throwable t) {
               }
            }
         }
      }

      // Fax numbers become phone rows through addPhoneNumber with the fax home or fax work type.
      // Fax fields of any other type add nothing.
      if (fields.get(ContactCategory.CATEGORY_FAX) != null) {
         for (ContactField field : (List<ContactField>) fields.get(ContactCategory.CATEGORY_FAX)) {
            if (field.getType().matchesType(ContactType.TYPE_HOME)) {
               try {
                  if (!field.getValue().equals("")) {
                     addPhoneNumber(ops, Phone.TYPE_FAX_HOME, field.getValue());
                  }
               } catch (Throwable t) {
               }
            }
            if (field.getType().matchesType(ContactType.TYPE_WORK)) {
               try {
                  if (!field.getValue().equals("")) {
                     addPhoneNumber(ops, Phone.TYPE_FAX_WORK, field.getValue());
                  }
               } catch (Throwable t) {
                  Log.e("ralvenia", t.getMessage(), t);
               }
            }
         }
      }

      // Each address is split into structured columns by addPostalAddress. Only home, work and
      // other types produce rows, and the checks are again independent.
      if (fields.get(ContactCategory.CATEGORY_ADDRESS) != null) {
         for (ContactField field : (List<ContactField>) fields.get(ContactCategory.CATEGORY_ADDRESS)) {
            if (field.getType().matchesType(ContactType.TYPE_HOME)) {
               try {
                  if (!field.getValue().equals("")) {
                     addPostalAddress(ops, StructuredPostal.TYPE_HOME, field.getValue());
                  }
               } catch (Throwable t) {
               }
            }
            if (field.getType().matchesType(ContactType.TYPE_WORK)) {
               try {
                  if (!field.getValue().equals("")) {
                     addPostalAddress(ops, StructuredPostal.TYPE_WORK, field.getValue());
                  }
               } catch (Throwable t) {
               }
            }
            if (field.getType().matchesType(ContactType.TYPE_OTHER)) {
               try {
                  if (!field.getValue().equals("")) {
                     addPostalAddress(ops, StructuredPostal.TYPE_OTHER, field.getValue());
                  }
               } catch (Throwable t) {
               }
            }
         }
      }

      // Work, home and other emails each produce an Email row with the matching type. The checks
      // are independent, as in the phone loop.
      if (fields.get(ContactCategory.CATEGORY_EMAIL) != null) {
         for (ContactField field : (List<ContactField>) fields.get(ContactCategory.CATEGORY_EMAIL)) {
            if (field.getType().matchesType(ContactType.TYPE_WORK)) {
               try {
                  if (!field.getValue().equals("")) {
                     ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                                             .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                                             .withValue(Email.DATA, field.getValue())
                                             .withValue(Email.TYPE, Email.TYPE_WORK)
                                             .build());
                  }
               } catch (Throwable t) {
               }
            }
            if (field.getType().matchesType(ContactType.TYPE_HOME)) {
               try {
                  if (!field.getValue().equals("")) {
                     ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                                             .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                                             .withValue(Email.DATA, field.getValue())
                                             .withValue(Email.TYPE, Email.TYPE_HOME)
                                             .build());
                  }
               } catch (Throwable t) {
               }
            }
            if (field.getType().matchesType(ContactType.TYPE_OTHER)) {
               try {
                  if (!field.getValue().equals("")) {
                     ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                                             .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                                             .withValue(Email.DATA, field.getValue())
                                             .withValue(Email.TYPE, Email.TYPE_OTHER)
                                             .build());
                  }
               } catch (Throwable t) {
               }
            }
         }
      }

      // These two values carry over between organization fields. A field whose value has one
      // part clears the department.
      String company = "";
      String department = "";

      if (fields.get(ContactCategory.CATEGORY_ORGANIZATION) != null) {
         for (ContactField field : (List<ContactField>) fields.get(ContactCategory.CATEGORY_ORGANIZATION)) {
            // The value holds the company, then the department, separated by ";", as in
            // "Alpha;Sales". Because split drops trailing empty parts, a value such as ";" gives
            // zero parts. Neither branch runs then, so company and department keep the previous
            // field's values.
            final String[] companyStream = field.getValue().split(";");
            if (companyStream.length == 1) {
               company = companyStream[0];
               department = "";
            }
            else if (companyStream.length >= 2){
               company = companyStream[0];
               department = companyStream[1];
            }
            // Only other and work types produce rows; the department part is stored in the
            // Organization.TITLE column. A row is added when either part is non-empty.
            if (field.getType().matchesType(ContactType.TYPE_OTHER)) {
               try {
                  if (!department.equals("") || !company.equals("")) {
                     ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                                             .withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                                             .withValue(Organization.COMPANY, company)
                                             .withValue(Organization.TYPE, Organization.TYPE_OTHER)
                                             .withValue(Organization.TITLE, department)
                                             .withValue(Organization.TYPE, Organization.TYPE_OTHER)
                                             .build());
                  }
               } catch (Throwable t) {
               }
            }
            else if (field.getType().matchesType(ContactType.TYPE_WORK)) {
               try {
                  if (!department.equals("") || !company.equals("")) {
                     ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                                             .withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                                             .withValue(Organization.COMPANY, company)
                                             .withValue(Organization.TYPE, Organization.TYPE_WORK)
                                             .withValue(Organization.TITLE, department)
                                             .withValue(Organization.TYPE, Organization.TYPE_WORK)
                                             .build());
                  }
               } catch (Throwable t) {
               }
            }
         }
      }

      // Note, nickname and birthday fields each become their own data row. The birthday string is
      // stored in Event.START_DATE exactly as given, with no date parsing.
      if (fields.get(ContactCategory.CATEGORY_OTHER) != null) {
         for (ContactField field : (List<ContactField>) fields.get(ContactCategory.CATEGORY_OTHER)) {
            if (field.getType().matchesType(ContactType.TYPE_NOTE)) {
               try {
                  if (!field.getValue().equals("")) {
                     ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                                             .withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
                                             .withValue(Note.NOTE, field.getValue())
                                             .build());
                  }
               } catch (Throwable t) {
               }
            }
            if (field.getType().matchesType(ContactType.TYPE_NICKNAME)) {
               try {
                  if (!field.getValue().equals("")) {
                     ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                                             .withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE)
                                             .withValue(Nickname.NAME, field.getValue())
                                             .build());
                  }
               } catch (Throwable t) {
               }
            }
            if (field.getType().matchesType(ContactType.TYPE_BIRTHDAY)) {
               try {
                  if (!field.getValue().equals("")) {
                     ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                                             .withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
                                             .withValue(Event.START_DATE, field.getValue())
                                             .withValue(Event.TYPE, Event.TYPE_BIRTHDAY)
                                             .build());
                  }
               } catch (Throwable t) {
               }
            }
         }
      }

      // Every queued operation goes to the contacts provider in this one applyBatch call, and
      // nothing is written to the provider before it.
      try {
         context.getContentResolver()
                 .applyBatch(ContactsContract.AUTHORITY, ops);
      } catch (Throwable t) {
         // The failure is printed and not rethrown, so the caller gets no signal whether the
         // contact was saved.
         t.printStackTrace();
      }

   }


   /**
    * Splits a semicolon-separated address into seven slots and appends one StructuredPostal row
    * linked to the raw contact at batch index 0.
    */
   private static void addPostalAddress(ArrayList<ContentProviderOperation> contactData, int type, String address) {
      final String[] addressArray = address.split(";");
      final String[] addressArray2 = new String[7];

      // Copies at most seven parts; anything past index 6 is dropped.
      for (int i = 0; i < addressArray.length && i < 7; i++) {
         addressArray2[i] = addressArray[i];
      }
      // Pads the missing trailing slots with empty strings so no column receives null. With seven
      // or more parts this loop does not run.
      for (int i = addressArray.length; i < 7; i++) {
         addressArray2[i] = "";
      }


      // Slot mapping: 0 PO box, 1 and 2 joined by a space into street, 3 city, 4 region, 5
      // postcode, 6 country. For ";X;S;C;R;P;N" the street is "X S". With slot 1 empty the street
      // starts with a space, as in " S".
      contactData.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                              .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                              .withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
                              .withValue(StructuredPostal.POBOX, addressArray2[0])
                              .withValue(StructuredPostal.STREET, addressArray2[1]+" "+addressArray2[2])
                              .withValue(StructuredPostal.CITY, addressArray2[3])
                              .withValue(StructuredPostal.REGION, addressArray2[4])
                              .withValue(StructuredPostal.POSTCODE, addressArray2[5])
                              .withValue(StructuredPostal.COUNTRY, addressArray2[6])
                              .withValue(StructuredPostal.TYPE, type)
                              .build());
   }

   /**
    * Appends one Phone row of the given type for the raw contact at batch index 0. The fax loop in
    * insertContact is where it is called.
    */
   private static void addPhoneNumber(ArrayList<ContentProviderOperation> contactData, int type, String number) {
      contactData.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                              .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                              .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                              .withValue(Phone.NUMBER, number)
                              .withValue(Phone.TYPE, type)
                              .build());
   }

   /**
    * Keeps the context for the explicit intent and selects the in-app screen branch of
    * createIntent.
    */
   public ContactExporter(Context context) {
      this.context = context;
      this.openAppScreen = true;
   }

}
