/*
 * When the dialog closes it is cancelled and the preview is restarted through
 * Stream.restartPreview, for the no-mail-app warning in MoreItemClickListener.
 */
package com.garvofen.att.codescanner.screen;

import android.content.DialogInterface;

import com.garvofen.att.codescanner.Stream;

final class CancelDialogDismissListener implements DialogInterface.OnDismissListener {
	
	private final MoreItemClickListener parent;
	
	CancelDialogDismissListener(MoreItemClickListener listener) {
		this.parent = listener;
	}
	
	public final void onDismiss(DialogInterface dialog) {
		dialog.cancel();
		Stream.restartPreview();
	} // on dismiss
}
