package com.garvofen.att.codescanner.screen;

import android.app.ProgressDialog;

/**
 * Runs on the UI thread: attaches the new adapter, animates the list and shows the empty state for
 * the filter.
 */
final class HistoryAdapterUpdater implements Runnable {
	
	/**
	 * The history loader
	 */
	final HistoryLoader loader;
	
	/**
	 * The filter
	 */
	private final String filter;
	
	/**
	 * The dialog box
	 */
	private final ProgressDialog dialog;
	
	HistoryAdapterUpdater(HistoryLoader historyLoader, String filter, ProgressDialog dialog) {
		super();
		
		this.loader = historyLoader;
		this.filter = filter;
		this.dialog = dialog;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public final void run() {
		// The dialog dismissal is queued only after these steps, so the progress dialog stays up
		// until the list is bound.
		this.loader.screen.historyListView.setAdapter(this.loader.screen.adapter);
		this.loader.screen.historyListView.setFooterDividersEnabled(false);
		
		// then we add the animation on that list
		this.loader.screen.historyListView.startAnimation(this.loader.screen.pushRightInAnimation);
		
		// and show the no result if any
		this.loader.screen.showEmptyState(this.filter);
		
		// dismiss the dialog box
		this.loader.screen.runOnUiThread(new DismissDialogRunnable(this, dialog));
	}
}
