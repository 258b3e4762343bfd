/*
 * Click handler that closes the help pages screen by finishing its activity, whichever view was
 * clicked.
 */
package com.garvofen.att.codescanner.screen;

import android.view.View;

final class HelpPagesCloseListener implements View.OnClickListener {
	
	final ScreenHelpPages screen;
	
	HelpPagesCloseListener(ScreenHelpPages screenHelpPages) {
		this.screen = screenHelpPages;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public final void onClick(final View view) {
		this.screen.finish();
	}
}
