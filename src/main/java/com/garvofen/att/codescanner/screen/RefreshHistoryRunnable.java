/*
 * Re-runs the screen's item query with the given filter and hands the new cursor to the adapter,
 * which updates its count and rebinds.
 */
package com.garvofen.att.codescanner.screen;

import android.database.Cursor;

class RefreshHistoryRunnable implements Runnable {
	private final ScreenHistoryDelete screen;
	private final String query;

	RefreshHistoryRunnable(ScreenHistoryDelete delete, String s) {
		this.screen = delete;
		this.query = s;
	}

	public final void run() {
		Cursor cursor = screen.queryItems(query);

		screen.adapter.updateCursor(cursor);
	}
}
