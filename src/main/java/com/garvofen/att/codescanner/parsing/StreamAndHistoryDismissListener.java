/*
 * On dismiss, notifies Stream that a dialog has closed and then refreshes the history list if the
 * tag's screen is ScreenHistory.
 */
package com.garvofen.att.codescanner.parsing;

import android.content.DialogInterface;

import com.garvofen.att.codescanner.Stream;
import com.garvofen.att.codescanner.screen.ScreenHistory;

final class StreamAndHistoryDismissListener implements DialogInterface.OnDismissListener {
	final ParseDecodedTag tag;

	StreamAndHistoryDismissListener(ParseDecodedTag tag) {
		this.tag = tag;
	}

	public final void onDismiss(DialogInterface dialog) {
		// Stream is told first, so the notice happens even if the history refresh throws.
		Stream.onDialogClosed();
		if (tag.screen.getClass().getSimpleName().equals("ScreenHistory")) {
			((ScreenHistory) tag.screen).refreshHistory();
		}
	}
}
