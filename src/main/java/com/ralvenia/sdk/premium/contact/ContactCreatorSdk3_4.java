/*
 * Writes a parsed vCard into the phone book through the older Contacts.People provider and returns
 * an Intent that opens the new entry for editing. prepareIntent first creates the person row. It
 * then inserts one child row for each phone number, email and address gathered by the
 * ContactCreator helpers, and finally an organization row. Every child insert builds on the person
 * Uri returned by the first step. If any Throwable occurs during these writes, the method returns
 * null and leaves the rows already inserted in place.
 */
package com.ralvenia.sdk.premium.contact;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Contacts;

import com.ralvenia.sdk.utils.SdkUtils;
import com.garvofen.vcp.VcpParser;

final class ContactCreatorSdk3_4 extends ContactCreator
{
    /**
     * Inserts one postal row under the person's contact_methods path. Empty strings are skipped,
     * so an address that formats to nothing creates no row. The kind value is what separates these
     * rows from the email rows stored at the same path.
     */
    private void CreateAddress(Uri personUri, String data_address, Integer type, ContentResolver cr)
    {
        if (data_address.length() > 0)
        {
            ContentValues object = new ContentValues();
            Uri address = Uri.withAppendedPath(personUri, "contact_methods");
            object.put("kind", Integer.valueOf(2));
            object.put("data", data_address);
            object.put("type", type);
            cr.insert(address, object);
        }
    }

    /**
     * Same shape as CreateAddress, but with a different kind value, which marks the row as an
     * email.
     */
    private void CreateEmail(Uri personUri, String data_email, Integer type, ContentResolver cr)
    {
        if (data_email.length() > 0)
        {
            ContentValues object = new ContentValues();
            Uri address = Uri.withAppendedPath(personUri, "contact_methods");
            object.put("kind", Integer.valueOf(1));
            object.put("data", data_email);
            object.put("type", type);
            cr.insert(address, object);
        }
    }

    /**
     * Phones go under their own phones path and carry only the number and the type.
     */
    private void CreatePhone(Uri personUri, String data_number, Integer type, ContentResolver cr)
    {
        if (data_number.length() > 0)
        {
            ContentValues object = new ContentValues();
            Uri address = Uri.withAppendedPath(personUri, "phones");
            object.put("number", data_number);
            object.put("type", type);
            cr.insert(address, object);
        }
    }

    @Override
    public Intent prepareIntent(Context context, VcpParser.VcpVCard card)
    {
        Uri person = null;
        ContentResolver cr = context.getContentResolver();
        VcpParser parser = new VcpParser();
        // getName never returns null, so the length() call below cannot fail on a null name.
        String name = getName(parser, card);
        if (name.length() == 0) name = "";
        try
        {
            ContentValues object = new ContentValues();
            ContentValues object_org = new ContentValues();
            // The organization row gets its type value here; company and title are added further
            // down before the row is inserted.
            object_org.put("type", Integer.valueOf(1));

            object.put("name", name);
            // The person row must exist before any child rows, because every insert below appends
            // a path segment to this Uri.
            person = Contacts.People.createPersonInMyContactsGroup(cr, object);

            /* Phone Home */
            {
                // Each labelled category passes its own fixed type code to CreatePhone. The email
                // and address blocks below follow the same pattern with their own codes.
                for (String str : getPhoneHome(parser, card))
                    CreatePhone(person, str, 1, cr);
            }
            /* Phone Cell */
            {
                for (String str : getPhoneMobile(parser, card))
                    CreatePhone(person, str, 2, cr);
            }
            /* Phone Work */
            {
                for (String str : getPhoneWork(parser, card))
                    CreatePhone(person, str, 3, cr);
            }
            /* Phone Other */
            {
                for (String str : getPhoneOther(parser, card))
                    CreatePhone(person, str, 7, cr);
            }
            /* Phone Pager */
            {
                for (String str : getPhonePager(parser, card))
                    CreatePhone(person, str, 6, cr);
            }
            /* Phone Fax Home */
            {
                for (String str : getPhoneFaxHome(parser, card))
                    CreatePhone(person, str, 5, cr);
            }
            /* Phone Fax Work */
            {
                for (String str : getPhoneFaxWork(parser, card))
                    CreatePhone(person, str, 4, cr);
            }


            /* PERSONAL EMAIL */
            {
                for (String str : getEmailHome(parser, card))
                    CreateEmail(person, str, 1, cr);
            }
            /* WORK EMAIL */
            {
                for (String str : getEmailWork(parser, card))
                    CreateEmail(person, str, 2, cr);
            }
            /* OTHER EMAILS */
            {
                for (String str : getEmailOther(parser, card))
                    CreateEmail(person, str, 3, cr);
            }

            /* ADDRESS PERSONAL */
            {
                for (String str : getAddressHome(parser, card))
                    CreateAddress(person, str, 1, cr);
            }
            /* ADDRESS WORK */
            {
                for (String str : getAddressWork(parser, card))
                    CreateAddress(person, str, 2, cr);
            }
            /* ADDRESS OTHER */
            {
                for (String str : getAddressOther(parser, card))
                    CreateAddress(person, str, 3, cr);
            }
            /* ORGANIZATION -> COMPANY - POSITION*/
            {
                // The loops overwrite the same key, so only the last entry would be kept; the
                // helpers used here return at most one entry.
                for (String str : getCompany(parser, card))
                    object_org.put("company", str);

                for (String str : getPosition(parser, card))
                    object_org.put("title", str);

            }
            /* NOTES */
            {
                for (String str : getNotes(parser, card))
                    object.put("notes", str);
                if (object.containsKey("notes"))
                    cr.update(person, object, null, null);
            }

            // The organization row is inserted even when the card has no ORG or TITLE, in which
            // case it carries only the type value.
            Uri organization = Uri.withAppendedPath(person, "organizations");
            cr.insert(organization, object_org);

        } catch (Throwable e)
        {
            // Catching Throwable covers provider failures and runtime errors alike; the caller
            // receives null in every case and must handle it.
            e.printStackTrace();
            return null;
        }
        // Create an intent to start the activity to edit the contact we just created
        Intent intent = new Intent(Intent.ACTION_EDIT, person);
        // The new-task flag is set because context may be a plain Context rather than an Activity,
        // and starting an activity from a plain Context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public Intent prepareIntent(Activity context, String rawString, Class<? extends Activity> waitactivity)
    {
        // waitactivity is not used: the raw text is parsed, then handled exactly like a card
        // passed to the other overload.
        return prepareIntent(context, SdkUtils.parse_vCard(rawString));
    }
}
