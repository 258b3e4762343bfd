/*
 * Attaches the screen's current adapter to its list view; both fields must already be set, as
 * LoadHistoryTask and AttachListViewRunnable do.
 */
package com.garvofen.att.codescanner.screen;

class SetAdapterRunnable implements Runnable {
	private final ScreenHistoryDelete screen;

	SetAdapterRunnable(ScreenHistoryDelete delete) {
		this.screen = delete;
	}

	@Override
	public final void run() {
		screen.listView.setAdapter(screen.adapter);
	}// run
}// class
