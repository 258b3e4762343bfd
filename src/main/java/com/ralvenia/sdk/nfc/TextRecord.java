/*
 * The text of a well-known NDEF text record. Its payload starts with a status byte (bit 7: UTF-16
 * instead of UTF-8, bits 0-5: length of the language code that follows), then the text.
 */
package com.ralvenia.sdk.nfc;

import android.nfc.NdefRecord;

import java.nio.charset.Charset;
import java.util.Arrays;

class TextRecord {
	private final String mText;

	private TextRecord(final String text) {
		mText = text;
	}

	/**
	 * Returns null when the record is not a text record.
	 */
	public static TextRecord parse(final NdefRecord record) {
		if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN || !Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
			return null;
		}
		final byte[] payload = record.getPayload();
		if (payload.length == 0) {
			return null;
		}
		final Charset encoding = Charset.forName((payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16");
		final int start = 1 + (payload[0] & 0x3F);
		if (start > payload.length) {
			return null;
		}
		return new TextRecord(new String(payload, start, payload.length - start, encoding));
	}

	public String getText() {
		return mText;
	}
}
