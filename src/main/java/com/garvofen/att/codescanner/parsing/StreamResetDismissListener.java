/*
 * On dismiss, only calls Stream.onDialogClosed, the same as StreamDismissListener.
 */
package com.garvofen.att.codescanner.parsing;

import android.content.DialogInterface;

import com.garvofen.att.codescanner.Stream;

final class StreamResetDismissListener implements DialogInterface.OnDismissListener {
	final ParseDecodedTag tag;

	StreamResetDismissListener(ParseDecodedTag tag) {
		this.tag = tag;
	}

	public final void onDismiss(DialogInterface dialog) {
		Stream.onDialogClosed();
	}
}
