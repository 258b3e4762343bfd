/*
 * On dismiss, refreshes the history list when the tag's screen is the history screen.
 */
package com.garvofen.att.codescanner.parsing;

import android.content.DialogInterface;

import com.garvofen.att.codescanner.screen.ScreenHistory;

final class HistoryDismissListener implements DialogInterface.OnDismissListener {
	final ParseDecodedTag tag;

	HistoryDismissListener(ParseDecodedTag tag) {
		this.tag = tag;
	}

	public final void onDismiss(DialogInterface dialog) {
		// The screen is matched by simple class name, so a subclass of ScreenHistory with another
		// name is not refreshed.
		if (tag.screen.getClass().getSimpleName().equals("ScreenHistory")) {
			((ScreenHistory) tag.screen).refreshHistory();
		}
	}
}
