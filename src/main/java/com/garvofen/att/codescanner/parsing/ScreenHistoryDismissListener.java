/*
 * On dismiss, calls refreshHistory when the tag's screen is a ScreenHistory found by simple class
 * name. It does nothing for any other screen.
 */
package com.garvofen.att.codescanner.parsing;

import android.content.DialogInterface;

import com.garvofen.att.codescanner.screen.ScreenHistory;

final class ScreenHistoryDismissListener implements DialogInterface.OnDismissListener {
	final ParseDecodedTag tag;

	ScreenHistoryDismissListener(ParseDecodedTag tag) {
		this.tag = tag;
	}

	public final void onDismiss(DialogInterface dialog) {
		// A name check guards the cast, so the cast cannot fail for any other screen.
		if (tag.screen.getClass().getSimpleName().equals("ScreenHistory")) {
			((ScreenHistory) tag.screen).refreshHistory();
		}
	}
}
