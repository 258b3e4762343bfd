/*
 * Handles a row checkbox tap by toggling that item's id in the adapter's selection, then has
 * ScreenHistoryDelete refresh its selection display; the adapter's activity must be a
 * ScreenHistoryDelete.
 */
package com.garvofen.att.codescanner.screen;

import android.view.View;

class SelectItemClickListener implements View.OnClickListener {
	private final HistoryAdapter adapter;
	private final String itemId;

	SelectItemClickListener(HistoryAdapter historyAdapter, String s) {
		this.adapter = historyAdapter;
		this.itemId = s;
	}

	@Override
	public final void onClick(View v) {
		adapter.toggleSelection(itemId);
		ScreenHistoryDelete.refreshSelection((ScreenHistoryDelete) adapter.activity);
	}
}
