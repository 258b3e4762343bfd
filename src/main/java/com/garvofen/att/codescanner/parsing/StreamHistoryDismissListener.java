/*
 * On dismiss, reports the closed dialog to Stream and then refreshes the history screen when it is
 * the current screen.
 */
package com.garvofen.att.codescanner.parsing;

import android.content.DialogInterface;

import com.garvofen.att.codescanner.Stream;
import com.garvofen.att.codescanner.screen.ScreenHistory;

final class StreamHistoryDismissListener implements DialogInterface.OnDismissListener {
	final ParseDecodedTag tag;

	StreamHistoryDismissListener(ParseDecodedTag tag) {
		this.tag = tag;
	}

	public final void onDismiss(DialogInterface dialog) {
		Stream.onDialogClosed();
		// The check is by simple class name, as in the other listeners here.
		if (tag.screen.getClass().getSimpleName().equals("ScreenHistory")) {
			((ScreenHistory) tag.screen).refreshHistory();
		}
	}
}
