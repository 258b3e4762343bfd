/*
 * Dismiss callback that cancels the dismissed dialog and then tells Stream that a dialog has
 * closed.
 */
package com.garvofen.att.codescanner.parsing;

import android.content.DialogInterface;

import com.garvofen.att.codescanner.Stream;

final class CancelDialogDismissListener implements DialogInterface.OnDismissListener {
	final ParseDecodedTag tag;

	CancelDialogDismissListener(ParseDecodedTag tag) {
		this.tag = tag;
	}

	public final void onDismiss(DialogInterface dialog) {
		// Cancelling first lets any cancel listener on the same dialog run before Stream is
		// notified.
		dialog.cancel();
		Stream.onDialogClosed();
	}
}
