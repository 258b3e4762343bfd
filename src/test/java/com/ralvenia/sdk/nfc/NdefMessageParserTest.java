/*
 * The content string NdefMessageParser reads from each kind of NDEF record: URI, text, smart
 * poster, and none from a record it cannot read.
 */
package com.ralvenia.sdk.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NdefMessageParserTest {

    private static String parse(NdefRecord record) {
        return NdefMessageParser.parse(new NdefMessage(record));
    }

    @Test
    public void eachRecordKindGivesItsContent() {
        assertEquals("http://example.com/a?b=1", parse(NdefRecord.createUri("http://example.com/a?b=1")));
        assertEquals("Grüße", parse(NdefRecord.createTextRecord("de", "Grüße")));
        NdefMessage poster = new NdefMessage(NdefRecord.createTextRecord("en", "title"), NdefRecord.createUri("tel:+331234"));
        assertEquals("tel:+331234", parse(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_SMART_POSTER, new byte[0], poster.toByteArray())));
        assertNull(parse(NdefRecord.createMime("application/octet-stream", new byte[] { 1, 2 })));
    }

    @Test
    public void firstReadableRecordCountsWhenAnApplicationRecordFollows() {
        assertEquals("http://example.com/x", NdefMessageParser.parse(new NdefMessage(
                NdefRecord.createUri("http://example.com/x"), NdefRecord.createApplicationRecord("com.example"))));
    }
}
