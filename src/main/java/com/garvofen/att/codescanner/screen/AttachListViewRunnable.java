/*
 * Second step of the history load: on the UI thread it binds the adapter that LoadHistoryTask
 * built to the list view, then closes the loading dialog.
 */
package com.garvofen.att.codescanner.screen;

import android.widget.ListView;

import com.garvofen.att.codescanner.R;

final class AttachListViewRunnable implements Runnable {
	
	final LoadHistoryTask parent;
	
	AttachListViewRunnable(LoadHistoryTask task) {
		this.parent = task;
	}

	public final void run() {
		parent.screen.listView = (ListView) parent.screen.findViewById(
				R.id.screen_history_delete_body_listview);
		parent.screen.listView.setAdapter(parent.screen.adapter);
		
		// Disable footer divider for ListView
		parent.screen.listView.setFooterDividersEnabled(false);

		try {
			// This already runs on the UI thread, so runOnUiThread runs the dismissal at once; an
			// exception from it is dropped.
			parent.screen.runOnUiThread(new DismissLoadingRunnable(this));
		} catch (Exception e) {
			// ignored
		} // try-catch
	}// run
}// class
