/*
 * Click handler that closes the code-creation screen by finishing its activity, whichever view was
 * clicked.
 */
package com.garvofen.att.codescanner.screen;

import android.view.View;

final class CreateCodeCloseListener implements View.OnClickListener {
	
	final ScreenCreateCode screen;
	
	CreateCodeCloseListener(ScreenCreateCode screenCreateCode) {
		this.screen = screenCreateCode;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public final void onClick(final View view) {
		this.screen.finish();
	}
}
