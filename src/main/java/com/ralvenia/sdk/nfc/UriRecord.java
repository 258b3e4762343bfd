/*
 * The URI held by an NDEF record: a well-known URI record (prefix code plus the rest of the URI)
 * or an absolute-URI record. Any other record gives a UriRecord whose URI is null.
 */
package com.ralvenia.sdk.nfc;

import android.net.Uri;
import android.nfc.NdefRecord;

import java.util.Arrays;

class UriRecord {
	private final Uri mUri;

	private UriRecord(final Uri uri) {
		mUri = uri;
	}

	public static UriRecord parse(final NdefRecord record) {
		Uri uri = null;
		if ((record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_URI))
				|| record.getTnf() == NdefRecord.TNF_ABSOLUTE_URI) {
			// NdefRecord expands the URI prefix code of a well-known URI record.
			uri = record.toUri();
		}
		return new UriRecord(uri);
	}

	public Uri getUri() {
		return mUri;
	}
}
