/*
 * First step of the history load: queries the screen's items of its type, wraps them in a
 * HistoryAdapter bound to product_title and real_date, and posts AttachListViewRunnable to show
 * them.
 */
package com.garvofen.att.codescanner.screen;

import android.database.Cursor;
import android.os.Looper;

import com.garvofen.att.codescanner.R;

class LoadHistoryTask implements Runnable {

	final ScreenHistoryDelete screen;

	LoadHistoryTask(ScreenHistoryDelete delete) {
		this.screen = delete;
	}

	public final void run() {

		final Cursor cursor = screen.queryItems(screen.type);

		final String[] from = new String[] { "product_title"
				, "real_date" };
		final int[] to = new int[] {
				R.id.row_history_delete_body_title,
				R.id.row_history_delete_body_date };

		// Looper.prepare throws if the thread already has a Looper, so this must run on a thread
		// without one.
		Looper.prepare();

		screen.adapter = new HistoryAdapter(screen, cursor, from, to, screen.type);

		screen.runOnUiThread(new AttachListViewRunnable(this));

	}// run

}// class
