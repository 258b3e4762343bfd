/*
 * On dismiss, only notifies Stream that a dialog has closed. It ignores both the dialog and the
 * tag.
 */
package com.garvofen.att.codescanner.parsing;

import android.content.DialogInterface;

import com.garvofen.att.codescanner.Stream;

final class StreamDismissListener implements DialogInterface.OnDismissListener {
	final ParseDecodedTag tag;

	StreamDismissListener(ParseDecodedTag tag) {
		this.tag = tag;
	}

	public final void onDismiss(DialogInterface dialog) {
		Stream.onDialogClosed();
	}
}
