/*
 * ScreenNfc started by an NFC intent: it reads the NDEF message and, a second later, hands its
 * content to the decoder. Without the SDK keys that decoder is SecurityDecoder, so the screen
 * ends there with nothing opened; a tag it cannot read ends the screen at once.
 */
package com.garvofen.one.screen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;

import com.garvofen.switcher.ApplicationDataHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
