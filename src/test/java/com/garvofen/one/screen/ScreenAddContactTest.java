/*
 * Tests of the add-contact screens: ScreenAddContact shows the card that the contact code opens it
 * with, a field edited on ScreenAddContactEdit comes back, a stored field reopened there comes back
 * unchanged, and saving writes the contact through the SDK's contact creator into the contacts
 * provider, leaving out fields left empty.
 */
package com.garvofen.one.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvofen.att.codescanner.R;
import com.garvofen.switcher.ApplicationDataHolder;
import com.ralvenia.sdk.premium.contact.ContactField;
import com.ralvenia.sdk.premium.contact.ContactField.ContactCategory;
import com.ralvenia.sdk.premium.contact.ContactField.ContactType;
import com.ralvenia.sdk.utils.SdkUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ScreenAddContactTest {

    private static final String CARD = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Martin;Anne\r\nTEL;WORK:+33102030405\r\nEND:VCARD\r\n";

    private ScreenAddContact mScreen;
    private BaseAdapter mFields;

    @Before
    public void setUp() {
        ApplicationDataHolder.Instance_2().shutdown();
        ApplicationDataHolder.Instance_2().initialize(RuntimeEnvironment.getApplication(), 100);
        // the intent the contact code opens the screen with (ApplicationParserCallback.onContactTag)
        Activity scanner = Robolectric.buildActivity(Activity.class).get();
        Intent intent = SdkUtils.prepare_Contact(scanner, CARD, "Anne Martin", ScreenAddContact.class);
        mScreen = Robolectric.buildActivity(ScreenAddContact.class, intent).setup().get();
        final ListView list = (ListView) mScreen.findViewById(R.id.screen_contact_listView);
        waitFor(() -> list.getAdapter() != null);
        mFields = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private String text(int id) {
        return ((TextView) mScreen.findViewById(id)).getText().toString();
    }

    /** Runs the edit screen that the screen opened with the given value typed and hands its result back. */
    private void edit(String value) {
        IntentForResult request = shadowOf(mScreen).getNextStartedActivityForResult();
        assertEquals(ScreenAddContactEdit.class.getName(), request.intent.getComponent().getClassName());
        ScreenAddContactEdit edit = Robolectric.buildActivity(ScreenAddContactEdit.class, request.intent).setup().get();
        ((EditText) edit.findViewById(R.id.screen_contact_edit_data1)).setText(value);
        edit.findViewById(R.id.screen_contact_edit_validate_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(mScreen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
    }

    /** Saves and returns what was written to the contacts provider. */
    private String save() {
        mScreen.findViewById(R.id.screen_contact_validate_button).performClick();
        waitFor(() -> mScreen.isFinishing());
        assertTrue(mScreen.isFinishing());
        return shadowOf(mScreen.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).toString();
    }

    @Test
    public void showsTheCardTakesAnEditedFieldAndSavesTheContact() {
        assertEquals("Anne", text(R.id.row_contact_value_first_name));
        assertEquals("Martin", text(R.id.row_contact_value_last_name));
        assertNotNull(((BitmapDrawable) ((ImageView) mScreen.findViewById(R.id.row_contact_image)).getDrawable()).getBitmap());
        boolean phoneShown = false;
        for (int i = 0; i < mFields.getCount(); i++) {
            phoneShown |= "+33102030405".equals(((String[]) mFields.getItem(i))[1]);
        }
        assertTrue(phoneShown);

        mScreen.findViewById(R.id.row_contact_edit_first_name).performClick();
        edit("Annie");
        assertEquals("Annie", text(R.id.row_contact_value_first_name));

        String saved = save();
        assertTrue(saved, saved.contains("Annie Martin"));
        assertTrue(saved, saved.contains("+33102030405"));
        assertTrue(saved, saved.contains(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE));
    }

    @Test
    public void anEmptyFieldIsNotSaved() {
        int email = -1;
        for (int i = 0; i < mFields.getCount(); i++) {
            if (mFields.getItemViewType(i) == 1 && "E-mail".equals(((String[]) mFields.getItem(i))[1])) {
                email = i;
            }
        }
        mFields.getView(email, null, null).findViewById(R.id.row_contact_separator_add).performClick();
        edit("");

        String saved = save();
        assertTrue(saved, saved.contains("Anne Martin"));
        assertFalse(saved, saved.contains(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE));
    }

    @Test
    public void aStoredFieldReopensAndValidatesUnchanged() {
        // a blank company and title are stored as ";", a birthday as year-month-day
        ContactField[] stored = {
                new ContactField(mScreen, ContactCategory.CATEGORY_ORGANIZATION, ContactType.TYPE_WORK, ";"),
                new ContactField(mScreen, ContactCategory.CATEGORY_OTHER, ContactType.TYPE_BIRTHDAY, "1990-07-05") };
        String[] expected = { ";", "1990-07-05" };
        for (int i = 0; i < stored.length; i++) {
            Intent intent = new Intent(mScreen, ScreenAddContactEdit.class).putExtra("contact_extra_field", stored[i]);
            ScreenAddContactEdit edit = Robolectric.buildActivity(ScreenAddContactEdit.class, intent).setup().get();
            edit.findViewById(R.id.screen_contact_edit_validate_button).performClick();
            assertEquals(expected[i], ((ContactField) shadowOf(edit).getResultIntent().getExtras().get("contact_extra_field")).getValue());
        }
    }
}
