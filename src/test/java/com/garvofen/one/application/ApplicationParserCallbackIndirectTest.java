/*
 * Tests of the indirect codes against the stand-in server of stubs/ (started on the port of
 * custom_server_request_url): a Tag from StandardDecoder.parse goes through the premium Parser to an
 * ApplicationParserCallback bound to a started scan screen, which fetches the code's vCard or
 * address over HTTP (IndirectRetrieverThread) and opens the add-contact screen or the address. The
 * scan screen installs that callback only when its key matches (PROJECT.md "Keys and checks"), so
 * the tests put it in place behind that check.
 */
package com.garvofen.one.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvofen.att.codescanner.R;
import com.garvofen.one.dialogs.CustomDialog;
import com.garvofen.one.screen.ScreenAddContact;
import com.garvofen.one.screen.Stream;
import com.garvofen.server.StandInServer;
import com.garvofen.switcher.ApplicationDataHolder;
import com.ralvenia.sdk.decoder.StandardDecoder;
import com.ralvenia.sdk.decoder.Tag.BarcodeType;
import com.ralvenia.sdk.premium.activity.StreamPremium;
import com.ralvenia.sdk.premium.parser.Parser;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ApplicationParserCallbackIndirectTest {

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
        // the confirmation dialogs are not what these tests are about
        ApplicationDataHolder.Instance_2().getParameters().setWebAccessConfirmation(false);
        ApplicationDataHolder.Instance_2().getParameters().setVCardAccessConfirmation(false);
        int port = Uri.parse(mContext.getString(R.string.custom_server_request_url)).getPort();
        mServer = new StandInServer(port, new File(StandInServer.DEFAULT_DATA)).start();
    }

    @After
    public void tearDown() {
        mServer.stop();
        ApplicationDataHolder.Instance_2().shutdown();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Scans the code and returns what it opens once fetched (null: nothing). */
    private Intent scan(String raw) throws InterruptedException {
        mParser.parse(new StandardDecoder().parse(raw, BarcodeType.QRCODE), mStream, null, mContext);
        waitFor(() -> shadowOf(mStream).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        return shadowOf(mStream).getNextStartedActivity();
    }

    @Test
    public void indirectContactShowsTheFetchedCard() throws Exception {
        Intent contact = scan("5212345678901234");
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
        Intent browser = scan("5412345678901234");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:18765/page/spring-water", browser.getDataString());
        Cursor row = ApplicationDataHolder.Instance_2().getDatabaseUtils().getItemsByThumb("URL-INDI");
        assertEquals("5412345678901234", row.getString(row.getColumnIndexOrThrow("selected")));
        assertEquals("true", row.getString(row.getColumnIndexOrThrow("viewed")));
        row.close();
    }

    @Test
    public void unknownIndirectCodeIsReportedAsNonExisting() throws Exception {
        assertEquals(null, scan("5499999999999999"));
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message);
        assertEquals(mContext.getString(R.string.dialog_notif_non_existing), message.getText().toString());
    }
}
