/*
 * Click listener that closes the help pages activity it was given by calling finish on it.
 */
package com.garvofen.att.codescanner.screen;

import android.view.View;

final class HelpCloseListener implements View.OnClickListener {
	final ScreenHelpPages pages;

	HelpCloseListener(final ScreenHelpPages p) {
		super();

		this.pages = p;
	}

	@Override
	public void onClick(final View v) {
		this.pages.finish();
	}
}
