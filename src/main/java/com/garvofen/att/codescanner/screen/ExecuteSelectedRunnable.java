/*
 * Runnable that LoadSelectedRunnable posts to the UI thread; it starts a HistoryUpdateTask on the
 * history screen with the array of selected values loaded from the database.
 */
package com.garvofen.att.codescanner.screen;

import com.garvofen.att.codescanner.thread.HistoryUpdateTask;

final class ExecuteSelectedRunnable implements Runnable {

	/**
	 * The loader
	 */
	final LoadSelectedRunnable loader;
	
	/**
	 * The list
	 */
	private final String[] list;
	
	ExecuteSelectedRunnable(LoadSelectedRunnable loadSelectedRunnable, String[] list) {
		super();
		
		this.loader = loadSelectedRunnable;
		this.list = list;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public final void run() {
		new HistoryUpdateTask(this.loader.screen).execute(this.list);
	}
}
