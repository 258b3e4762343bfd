package com.garvofen.att.codescanner.screen;

import android.content.DialogInterface;

import com.garvofen.att.codescanner.Stream;

/**
 * Dismiss listener for the help screen's dialog shown when no mail application is available; it
 * cancels the dialog, then calls Stream.onDialogDismissed.
 */
final class MailErrorDismissListener implements DialogInterface.OnDismissListener {
	
	final HelpPagesMailListener mailListener;
	
	MailErrorDismissListener(HelpPagesMailListener helpPagesMailListener) {
		this.mailListener = helpPagesMailListener;
	}
	
	public final void onDismiss(final DialogInterface dialog) {
		dialog.cancel();
		Stream.onDialogDismissed();
	}
}
