/*
 * A click handler that closes the ScreenNote activity it was given by calling finish on it.
 */
package com.garvofen.att.codescanner.screen;

import android.view.View;

final class NoteCloseClickListener implements View.OnClickListener {

	private final ScreenNote screen;
	
	NoteCloseClickListener(ScreenNote note) {
		this.screen = note;
	}

	public final void onClick(View v) {
		screen.finish();
	}
}
