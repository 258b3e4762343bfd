/*
 * Turns an NDEF message into one content string by trying each record as a URI, then as text, then
 * as a smart poster.
 */
package com.ralvenia.sdk.nfc;

import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

/**
 * Decoder of NFC Ndef
 * 
 */
class NdefMessageParser {
	private NdefMessageParser() {
	}

	/**
	 * Retrieve the scanned content (URI or text)
	 * @param message : Ndef message
	 * @return the content string, or null
	 */
	public static String parse(NdefMessage message) {
		return getRecords(message.getRecords());
	}

	/**
	 * Retrieve the scanned content (URI or text) of the first readable record
	 * @param records : Ndef records
	 * @return the content string, or null
	 */
	public static String getRecords(NdefRecord[] records) {
		String result = null;
		// The first readable record counts. An array with no readable record, or an empty
		// array, returns null.
		for (NdefRecord record : records) {
			if (result != null) break;
			Uri uri = null;
			uri = UriRecord.parse(record).getUri();
			if (uri != null) {
				result = uri.toString();
			} else {
				final TextRecord text = TextRecord.parse(record);
				if (text != null) {
					result = text.getText();
				} else {
					uri = SmartPoster.parse(record).getUriRecord().getUri();
					if (uri == null) {
						result = null;
					} else {
						result = uri.toString();
					}
				}
			}
		}
		return result;
	}
}
