/*
 * After the delete-all confirmation closes with SimpleDialog.accepted true, deletes every item
 * under the screen's filter through commitSelection(true), then closes the history screen;
 * otherwise nothing happens.
 */
package com.garvofen.att.codescanner.screen;

import android.content.DialogInterface;

import com.garvofen.att.codescanner.dialog.SimpleDialog;

class DeleteAllDismissListener implements DialogInterface.OnDismissListener {
	
	private final HistoryDeleteClickListener historyListener;
	
	DeleteAllDismissListener(HistoryDeleteClickListener listener) {
		this.historyListener = listener;
	}

	public final void onDismiss(DialogInterface dialog) {

		if (SimpleDialog.accepted) {
			historyListener.historyScreen.adapter.commitSelection(true);
			historyListener.historyScreen.finish();
		} // if

	}// method
}// class
