/*
 * Shows an untitled, indeterminate progress dialog with the history loading text and stores it in
 * screen.dialog, where DismissLoadingRunnable later closes it.
 */
package com.garvofen.att.codescanner.screen;

import android.app.ProgressDialog;

import com.garvofen.att.codescanner.R;

class ShowLoadingDialog implements Runnable {

	private final ScreenHistoryDelete screen;

	ShowLoadingDialog(ScreenHistoryDelete delete) {
		this.screen = delete;
	}

	public final void run() {
		screen.dialog = ProgressDialog.show(screen, "", screen.getResources().getString(
				R.string.history_loading), true);
	}
}
