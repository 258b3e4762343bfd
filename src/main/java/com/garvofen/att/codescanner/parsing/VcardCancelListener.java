/*
 * Cancel callback for a vCard dialog. It notifies Stream, refreshes the history screen if that is
 * the current screen, and, when the tag keeps history, stores the contact as a VCARD-INDI entry.
 */
package com.garvofen.att.codescanner.parsing;

import android.content.DialogInterface;

import com.garvofen.att.codescanner.Ralvenia;
import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.Stream;
import com.garvofen.att.codescanner.screen.ScreenHistory;
import com.garvofen.att.codescanner.utils.CodeScannerUtils;

final class VcardCancelListener implements DialogInterface.OnCancelListener {
	private final String email;
	private final String name;
	private final String phone;
	final ParseDecodedTag tag;

	VcardCancelListener(ParseDecodedTag tag, String name, String phone, String email) {
		this.tag = tag;
		this.name = name;
		this.phone = phone;
		this.email = email;
	}

	public final void onCancel(DialogInterface dialog) {
		Stream.onDialogClosed();
		// The refresh runs before the insert below, so the refreshed list does not yet show this
		// contact.
		if (tag.screen.getClass().getSimpleName().equals("ScreenHistory")) {
			((ScreenHistory) tag.screen).refreshHistory();
		}
		// The history entry gets the localized vCard label, the three contact fields and the
		// shared Ralvenia.historyExtra value.
		if (tag.saveHistory) {
			CodeScannerUtils.insertItem(tag.context, "VCARD-INDI", tag.resources.getString(R.string.history_type_vcard),
					name, phone, email, Ralvenia.historyExtra);
		}
	}
}
