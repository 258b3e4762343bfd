package com.garvofen.att.codescanner.screen;

import android.app.ProgressDialog;

/**
 * Dismisses the progress dialog. Any exception from dismiss is swallowed so the screen keeps
 * running.
 */
final class DismissDialogRunnable implements Runnable {
	
	/**
	 * The progress dialog box
	 */
	private final ProgressDialog dialog;
	
	/**
	 * The adapterUpdater
	 */
	final HistoryAdapterUpdater updater;
	
	DismissDialogRunnable(HistoryAdapterUpdater historyAdapterUpdater, ProgressDialog pBox) {
		this.updater = historyAdapterUpdater;
		this.dialog = pBox;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public final void run() {
		try
		{
			// we put everything in try to avoid crashing the app
			this.dialog.dismiss();
		}
		catch (final Exception e) // we catch any exception. But we don't log anything since it really should'nt happen
		{}
	}
}
