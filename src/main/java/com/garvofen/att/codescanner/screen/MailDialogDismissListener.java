/*
 * Dismiss listener for the no-mail-app warning: it cancels the dialog and then restarts the
 * preview through Stream.
 */
package com.garvofen.att.codescanner.screen;

import android.content.DialogInterface;

import com.garvofen.att.codescanner.Stream;

final class MailDialogDismissListener implements DialogInterface.OnDismissListener {
	final HelpMailListener mailListener;

	MailDialogDismissListener(final HelpMailListener m) {
		this.mailListener = m;		
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		dialog.cancel();

		Stream.restartPreview();
	}
}
