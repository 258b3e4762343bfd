/*
 * A click handler that closes the ScreenMore activity it was given by calling finish on it.
 */
package com.garvofen.att.codescanner.screen;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
	
	private final ScreenMore screen;
	
	FinishClickListener(ScreenMore more) {
		this.screen = more;
	}

	public final void onClick(View v) {
		screen.finish();
	}
}
