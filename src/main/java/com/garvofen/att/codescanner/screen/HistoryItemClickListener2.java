package com.garvofen.att.codescanner.screen;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

final class HistoryItemClickListener2 implements AdapterView.OnItemClickListener {

	private final HistoryAdapter adapter;

	private final Cursor cursor;

	HistoryItemClickListener2(HistoryAdapter historyAdapter, Cursor c) {
		this.adapter = historyAdapter;
		this.cursor = c;
	}// constructor

	/**
	 * Toggles the clicked row's id, which the cursor adapter takes from its _id column. It then
	 * re-applies the same cursor so rows rebind.
	 */
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {

		adapter.toggleSelection(String.valueOf(id));
		adapter.updateCursor(cursor);

	}// method

}// class
