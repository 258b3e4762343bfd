/*
 * ScreenNfc started by an NFC intent: it reads the NDEF message and, a second later, hands its
 * content to the decoder. Without the SDK keys that decoder is SecurityDecoder, so the screen
 * ends there with nothing opened; a tag it cannot read ends the screen at once. Behind the keys, a
 * web address asks through the parser callback's dialog and opens once it is confirmed.
 */
package com.garvofen.one.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;

import com.garvofen.att.codescanner.R;
import com.garvofen.one.application.ApplicationParserCallback;
import com.garvofen.switcher.ApplicationDataHolder;
import com.ralvenia.sdk.decoder.StandardDecoder;
import com.ralvenia.sdk.nfc.AbstractNfc;
import com.ralvenia.sdk.premium.activity.ScreenNFCPremium;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreenNfcTest {

    @Before
    public void setUp() {
        ApplicationDataHolder.Instance_2().shutdown();
        ApplicationDataHolder.Instance_2().initialize(RuntimeEnvironment.getApplication(), 100);
    }

    @After
    public void tearDown() {
        ApplicationDataHolder.Instance_2().shutdown();
    }

    private static ScreenNfc tag(NdefRecord record) {
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { new NdefMessage(record) });
        return Robolectric.buildActivity(ScreenNfc.class, intent).setup().get();
    }

    @Test
    public void textMessageIsReadAndStopsAtTheKeys() {
        ScreenNfc screen = tag(NdefRecord.createTextRecord("en", "hello"));
        assertFalse(screen.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void unreadableTagEndsAtOnce() {
        assertTrue(tag(NdefRecord.createMime("application/octet-stream", new byte[] { 1 })).isFinishing());
    }

    private static void set(Class<?> owner, String name, Object target, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    public void webTagAsksThenOpensTheAddress() throws Exception {
        ApplicationDataHolder.Instance_2().getParameters().setWebAccessConfirmation(true);
        String url = "https://nfc.example.org/menu/12";
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { new NdefMessage(NdefRecord.createUri(url)) });
        ActivityController<ScreenNfc> controller = Robolectric.buildActivity(ScreenNfc.class, intent).create();
        ScreenNfc screen = controller.get();
        // what setSDKSecurity and setParserCallback do when the keys match
        set(AbstractNfc.class, "isSecured", screen, true);
        set(AbstractNfc.class, "mDecoder", screen, new StandardDecoder());
        set(ScreenNFCPremium.class, "parserCallback", screen, new ApplicationParserCallback());
        controller.start().resume();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 200 && (dialog == null || !dialog.isShowing()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(dialog.isShowing());
        assertFalse(screen.isFinishing());

        dialog.findViewById(R.id.custom_dialog_negativeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith(screen.getString(R.string.custom_server_request_url)));
        assertTrue(browser.getDataString().contains("cont=" + URLEncoder.encode(url, "UTF-8")));
        assertTrue(screen.isFinishing());
    }
}
