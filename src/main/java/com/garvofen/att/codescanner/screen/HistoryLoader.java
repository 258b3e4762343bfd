/*
 * Runnable that builds the history list adapter: it picks the filter type, queries the matching
 * items, binds product_title and real_date to the row's title and date views, then hands the
 * result to the UI thread.
 */
package com.garvofen.att.codescanner.screen;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;

import com.garvofen.att.codescanner.R;

final class HistoryLoader implements Runnable {
	HistoryLoader(final ScreenHistory h, final SharedPreferences p, final ProgressDialog dialog) {
		super();

		this.history = h;
		this.preferences = p;
		this.progressDialog = dialog;
	}

	@Override
	public void run() {
		String type;

		// A checked All button overrides the stored "type" preference with an empty type.
		if (this.history.filterAllButton.isChecked()) {
			// set current type
			type = "";
		} else {
			// get current type
			type = this.preferences.getString("type", "");
		}

		// query database
		Cursor cursor = this.history.queryItems(type);

		// from
		String[] itemFrom = {"product_title", "real_date"};
		
		// to
		int[] itemTo = {R.id.row_history_body_title, R.id.row_history_body_date};

		// adapter
		Looper.prepare();
		// Looper.prepare above throws if the thread already has a looper, so this must run once on
		// a thread without one.
		this.history.adapter = new HistoryCursorAdapter(this.history, cursor, itemFrom, itemTo, type);		
		
		// finish
		this.history.runOnUiThread(new ContactSaveRunnable(this, type, this.progressDialog));
	}

	// attributes
	private final SharedPreferences preferences;
	private final ProgressDialog progressDialog;
	final ScreenHistory history;
}
