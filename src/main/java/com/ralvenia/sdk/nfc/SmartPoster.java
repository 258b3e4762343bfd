/*
 * A well-known NDEF smart poster record: its payload is an NDEF message whose URI record gives the
 * poster's URI. Any other record, or a poster without a URI record, gives a UriRecord with a null
 * URI.
 */
package com.ralvenia.sdk.nfc;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.util.Arrays;

class SmartPoster {
	private final UriRecord mUriRecord;

	private SmartPoster(final UriRecord uriRecord) {
		mUriRecord = uriRecord;
	}

	public static SmartPoster parse(final NdefRecord record) {
		if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_SMART_POSTER)) {
			try {
				for (NdefRecord inner : new NdefMessage(record.getPayload()).getRecords()) {
					final UriRecord uriRecord = UriRecord.parse(inner);
					if (uriRecord.getUri() != null) {
						return new SmartPoster(uriRecord);
					}
				}
			} catch (FormatException e) {
				// not a valid poster: no URI
			}
		}
		return new SmartPoster(UriRecord.parse(record));
	}

	public UriRecord getUriRecord() {
		return mUriRecord;
	}
}
