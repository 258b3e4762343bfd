/*
 * Runnable that queries the history items matching its filter through the screen and hands the
 * resulting cursor to the screen's adapter.
 */
package com.garvofen.att.codescanner.screen;

import android.database.Cursor;

final class HistoryCursorLoader implements Runnable {

	final ScreenHistory screen;
	
	private final String filter;
	
	HistoryCursorLoader(ScreenHistory screenHistory, String filter) {
		super();
		
		this.screen = screenHistory;
		this.filter = filter;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public final void run() {
		final Cursor cursor = this.screen.queryItems(this.filter);
		
		this.screen.adapter.updateCursor(cursor);
	}
}
