/*
 * Closes the loading dialog in screen.dialog, reached through the parent chain; ShowLoadingDialog
 * must already have set that field.
 */
package com.garvofen.att.codescanner.screen;

final class DismissLoadingRunnable implements Runnable {
	
	private final AttachListViewRunnable parent;
	
	DismissLoadingRunnable(AttachListViewRunnable runnable) {
		this.parent = runnable;
	}

	public final void run() {
		parent.parent.screen.dialog.dismiss();
	}
}
