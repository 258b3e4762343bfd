/*
 * Tests of the More menu: its six rows and the place each one opens (profile with the saved
 * values, create code and its link, settings, suggestion e-mail or its warning, rate, help).
 */
package com.garvofen.one.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvofen.att.codescanner.R;
import com.garvofen.switcher.ApplicationDataHolder;
import com.ralvenia.sdk.premium.management.SdkProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreenMoreTest {

    private ScreenMore mMore;
    private ListView mList;

    @Before
    public void setUp() {
        ApplicationDataHolder.Instance_2().shutdown();
        ApplicationDataHolder.Instance_2().initialize(RuntimeEnvironment.getApplication(), 100);
        mMore = Robolectric.buildActivity(ScreenMore.class).setup().get();
        mList = (ListView) mMore.findViewById(R.id.screen_more_listview);
        shadowOf(mList).populateItems();
    }

    /** Taps row position and returns the intent the More screen started. */
    private Intent tap(int position) {
        shadowOf(mList).performItemClick(position);
        return shadowOf(mMore).getNextStartedActivity();
    }

    /** Opens the screen of an intent that More started, through its whole life cycle start. */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void rowsOpenProfileWithSavedValuesCreateCodeAndSettings() {
        assertEquals(6, mList.getAdapter().getCount());
        assertEquals("Create a code", ((TextView) mList.getChildAt(1).findViewById(R.id.row_more_title_textview)).getText().toString());

        SdkProfile profile = ApplicationDataHolder.Instance_2().getProfile();
        profile.setZipcode("75001");
        profile.setGender(SdkProfile.Gender.Female);
        ScreenProfile screenProfile = open(ScreenProfile.class, tap(0));
        assertEquals("75001", ((EditText) screenProfile.findViewById(R.id.screen_profile_form_zipcode_edittext)).getText().toString());
        assertTrue(((RadioButton) screenProfile.findViewById(R.id.screen_profile_form_gender_female_radiobutton)).isChecked());

        ScreenCreateCode createCode = open(ScreenCreateCode.class, tap(1));
        createCode.findViewById(R.id.screen_help_pages_body2_about_code_scanner_textview).performClick();
        Intent link = shadowOf(createCode).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(createCode.getString(R.string.create_code_link), link.getDataString());

        open(ScreenSettings.class, tap(2));
    }

    @Test
    public void suggestionSendsMailOrWarnsWithoutMailApp() {
        Intent mail = tap(3);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(mMore.getString(R.string.suggestion_box_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // no activity answers the mail intent
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(tap(3));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text);
        assertEquals(mMore.getString(R.string.suggestion_box_no_mail_application), text.getText().toString());
    }

    @Test
    public void rateOpensMarketAndHelpShowsLocalPage() throws Exception {
        Intent rate = tap(4);
        assertEquals("market://details?id=com.garvofen.att.codescanner", rate.getDataString());
        assertTrue(ApplicationDataHolder.Instance_2().getParameters().getDontAskRateNag());

        Intent help = tap(5);
        assertEquals("file:///android_asset/html/help_en.html", helpPage(help));
        // no help page in French: the English one
        RuntimeEnvironment.setQualifiers("fr-rFR");
        assertEquals("file:///android_asset/html/help_en.html", helpPage(help));
    }

    /** The page the help screen loads; it must be one of the app's assets. */
    private static String helpPage(Intent intent) throws Exception {
        ScreenHelp help = open(ScreenHelp.class, intent);
        String url = shadowOf((WebView) help.findViewById(R.id.screen_help_webview)).getLastLoadedUrl();
        help.getAssets().open(url.replace("file:///android_asset/", "")).close();
        return url;
    }
}
