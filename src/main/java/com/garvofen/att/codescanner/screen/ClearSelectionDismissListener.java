/*
 * After the delete-selected confirmation closes, removes the checked history items through
 * commitSelection(false), but only if the static SimpleDialog.accepted flag is true then.
 */
package com.garvofen.att.codescanner.screen;

import android.content.DialogInterface;

import com.garvofen.att.codescanner.dialog.SimpleDialog;

class ClearSelectionDismissListener implements DialogInterface.OnDismissListener {

	private final HistoryDeleteClickListener historyListener;
	
	ClearSelectionDismissListener(HistoryDeleteClickListener listener) {
		this.historyListener = listener;
	}

	public final void onDismiss(DialogInterface dialog) {

		if (SimpleDialog.accepted)
			historyListener.historyScreen.adapter.commitSelection(false);

	}
}
