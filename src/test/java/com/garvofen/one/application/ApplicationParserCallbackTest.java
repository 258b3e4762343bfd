/*
 * Tests of acting on a scanned code: a Tag from StandardDecoder.parse goes through the premium
 * Parser to an ApplicationParserCallback bound to a started scan screen, which opens a screen, an
 * intent or a dialog and stores a history row. Indirect and product codes are fetched from the
 * stand-in server of stubs/, started on the port of custom_server_request_url. The scan screen
 * installs that callback only when its key matches (README "Keys"), so the tests put
 * it in place behind that check.
 */
package com.garvofen.one.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvofen.att.codescanner.R;
import com.garvofen.one.dialogs.CustomDialog;
import com.garvofen.one.screen.ScreenAddContact;
import com.garvofen.one.screen.ScreenNote;
import com.garvofen.one.screen.ScreenWebApp;
import com.garvofen.one.screen.ScreenWifi;
import com.garvofen.one.screen.Stream;
import com.garvofen.server.StandInServer;
import com.garvofen.switcher.ApplicationDataHolder;
import com.ralvenia.sdk.decoder.StandardDecoder;
import com.ralvenia.sdk.decoder.Tag.BarcodeType;
import com.ralvenia.sdk.premium.activity.StreamPremium;
import com.ralvenia.sdk.premium.contact.ContactCreator;
import com.ralvenia.sdk.premium.parser.Parser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ApplicationParserCallbackTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private Stream mStream;
    private Parser mParser;
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        ApplicationDataHolder.Instance_2().shutdown();
        ApplicationDataHolder.Instance_2().initialize(mContext, 100);
        mStream = Robolectric.buildActivity(Stream.class).setup().get();
        mParser = new Parser();
        ApplicationParserCallback callback = new ApplicationParserCallback();
        // what setParserCallback does when the key matches
        Field installed = StreamPremium.class.getDeclaredField("parserCallback");
        installed.setAccessible(true);
        installed.set(mStream, callback);
        callback.initialize(mStream, mParser, mStream, mStream);
    }

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
        ApplicationDataHolder.Instance_2().shutdown();
    }

    /** Starts the stand-in server; the confirmation dialogs are answered off. */
    private void startServer() throws Exception {
        ApplicationDataHolder.Instance_2().getParameters().setWebAccessConfirmation(false);
        ApplicationDataHolder.Instance_2().getParameters().setVCardAccessConfirmation(false);
        int port = Uri.parse(mContext.getString(R.string.custom_server_request_url)).getPort();
        mServer = new StandInServer(port, new File(StandInServer.DEFAULT_DATA)).start();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /**
     * Hands the code to the parser as the scan screen does; returns the screen or intent it opens,
     * or null when it asks first.
     */
    private Intent scan(String raw, BarcodeType type) throws InterruptedException {
        mParser.parse(new StandardDecoder().parse(raw, type), mStream, null, mContext);
        waitFor(() -> shadowOf(mStream).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        return shadowOf(mStream).getNextStartedActivity();
    }

    private static Cursor historyRow(String thumb) {
        Cursor row = ApplicationDataHolder.Instance_2().getDatabaseUtils().getItemsByThumb(thumb);
        assertEquals(1, row.getCount());
        return row;
    }

    private static String column(Cursor row, String name) {
        return row.getString(row.getColumnIndexOrThrow(name));
    }

    @Test
    public void webCodeAsksThenOpensTheRedirectUrl() throws Exception {
        ApplicationDataHolder.Instance_2().getParameters().setWebAccessConfirmation(true);
        String url = "http://www.example.com/page";

        // declined: nothing opens
        assertNull(scan(url, BarcodeType.QRCODE));
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(mStream).getNextStartedActivity());

        assertNull(scan(url, BarcodeType.QRCODE));
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_title);
        assertEquals(url, title.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_negativeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(mStream).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith(mContext.getString(R.string.custom_server_request_url)));
        assertTrue(browser.getDataString().contains("cont=" + URLEncoder.encode(url, "UTF-8")));
    }

    @Test
    public void smsMmsAndCallCodesGiveTheirIntents() throws Exception {
        Intent sms = scan("SMSTO:+33102030405:See you", BarcodeType.QRCODE);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:+33102030405", sms.getDataString());
        assertEquals("See you", sms.getStringExtra("sms_body"));

        Intent mms = scan("05+33102030406|Subject|Photo|", BarcodeType.QRCODE);
        assertEquals("sms:+33102030406", mms.getDataString());
        assertEquals("Photo", mms.getStringExtra("sms_body"));

        Intent call = scan("TEL:+33102030407", BarcodeType.QRCODE);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+33102030407", call.getDataString());
    }

    @Test
    public void textIsShownOnTheNoteScreenWhenOffline() throws Exception {
        shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent note = scan("Buy milk and bread", BarcodeType.QRCODE);
        assertEquals(ScreenNote.class.getName(), note.getComponent().getClassName());

        ScreenNote screen = Robolectric.buildActivity(ScreenNote.class, note).setup().get();
        EditText text = (EditText) screen.findViewById(R.id.screen_note_body_note_edittext);
        assertEquals("Buy milk and bread", text.getText().toString());
    }

    @Test
    public void contactCodeOpensTheAddContactScreenWithTheCard() throws Exception {
        Intent contact = scan("MECARD:N:Martin,Anne;TEL:+33102030405;;", BarcodeType.QRCODE);
        assertEquals(ScreenAddContact.class.getName(), contact.getComponent().getClassName());
        String card = (String) contact.getSerializableExtra(ContactCreator.EXTRA_CONTACT);
        assertTrue(card, card.contains("+33102030405"));
        // the row takes the name of the card
        assertTrue(column(historyRow("VCARD"), "product_title").contains("Anne"));
    }

    @Test
    public void wifiCodeJoinsTheNetwork() throws Exception {
        Intent wifi = scan("WIFI:T:WPA;S:HomeNet;P:secret42;;", BarcodeType.QRCODE);
        assertEquals(ScreenWifi.class.getName(), wifi.getComponent().getClassName());

        WifiManager manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        ScreenWifi screen = Robolectric.buildActivity(ScreenWifi.class, wifi).setup().get();
        ScanResult network = new ScanResult();
        network.SSID = "HomeNet";
        network.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(manager).setScanResults(Arrays.asList(network));
        mContext.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.screen_wifi_content);
        String shown = "";
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown += ((TextView) rows.getChildAt(i).findViewById(R.id.row_wifi_indicator)).getText() + "\n";
        }
        assertTrue(shown, shown.contains("HomeNet"));
        WifiConfiguration joined = manager.getConfiguredNetworks().get(0);
        assertEquals("\"HomeNet\"", joined.SSID);
        assertEquals("\"secret42\"", joined.preSharedKey);
    }

    @Test
    public void productOpensTheWebAppAndMarketLinkTheMarket() throws Exception {
        startServer();
        Intent webApp = scan("5012345678900", BarcodeType.BARCODE_1D);
        assertEquals(ScreenWebApp.class.getName(), webApp.getComponent().getClassName());
        String page = "http://127.0.0.1:18765/page/product-5012345678900";
        assertEquals(page, webApp.getStringExtra(ScreenWebApp.EXTRA_URL));
        ScreenWebApp screen = Robolectric.buildActivity(ScreenWebApp.class, webApp).setup().get();
        assertEquals(page + "&wa_ba=wa_close",
                shadowOf((android.webkit.WebView) screen.findViewById(R.id.screen_webapp_webview)).getLastLoadedUrl());

        Intent market = scan("market://details?id=com.example.app", BarcodeType.QRCODE);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.app", market.getDataString());
    }

    @Test
    public void eachHandledCodeIsStoredInTheHistory() throws Exception {
        scan("TEL:+33102030407", BarcodeType.QRCODE);
        Cursor call = historyRow("TEL");
        assertEquals("TEL:+33102030407", column(call, "selected"));
        assertEquals("+33102030407", column(call, "product_title"));
        assertEquals("type_tel", column(call, "icon"));
        assertEquals("true", column(call, "viewed"));

        scan("SMSTO:+33102030405:See you", BarcodeType.QRCODE);
        assertEquals("type_sms", column(historyRow("SMS"), "icon"));
        // a code scanned again updates its row
        scan("TEL:+33102030407", BarcodeType.QRCODE);
        historyRow("TEL");
    }

    @Test
    public void indirectContactShowsTheFetchedCard() throws Exception {
        startServer();
        Intent contact = scan("5212345678901234", BarcodeType.QRCODE);
        assertEquals(ScreenAddContact.class.getName(), contact.getComponent().getClassName());

        ScreenAddContact screen = Robolectric.buildActivity(ScreenAddContact.class, contact).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.screen_contact_listView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Anne", ((TextView) screen.findViewById(R.id.row_contact_value_first_name)).getText().toString());
        assertEquals("Martin", ((TextView) screen.findViewById(R.id.row_contact_value_last_name)).getText().toString());
        BaseAdapter fields = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        String shown = "";
        for (int i = 0; i < fields.getCount(); i++) {
            shown += String.join("|", (String[]) fields.getItem(i)) + "\n";
        }
        assertTrue(shown, shown.contains("+33102030405"));
        assertTrue(shown, shown.contains("anne.martin@example.com"));
    }

    @Test
    public void indirectWebOpensTheFetchedAddress() throws Exception {
        startServer();
        Intent browser = scan("5412345678901234", BarcodeType.QRCODE);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:18765/page/spring-water", browser.getDataString());
        Cursor row = ApplicationDataHolder.Instance_2().getDatabaseUtils().getItemsByThumb("URL-INDI");
        assertEquals("5412345678901234", row.getString(row.getColumnIndexOrThrow("selected")));
        assertEquals("true", row.getString(row.getColumnIndexOrThrow("viewed")));
        row.close();
    }

    @Test
    public void unknownIndirectCodeIsReportedAsNonExisting() throws Exception {
        startServer();
        assertEquals(null, scan("5499999999999999", BarcodeType.QRCODE));
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message);
        assertEquals(mContext.getString(R.string.dialog_notif_non_existing), message.getText().toString());
    }
}
