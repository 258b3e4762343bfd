package com.garvofen.att.codescanner.screen;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.garvofen.att.codescanner.R;

/**
 * Opens the help_page_body_web string resource with a VIEW intent in a new task.
 */
final class HelpPagesWebListener implements View.OnClickListener {
	
	final ScreenHelpPages screen;
	
	HelpPagesWebListener(ScreenHelpPages screenHelpPages) {
		this.screen = screenHelpPages;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public final void onClick(final View view) {
		// we create an intent with the URL
		final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.screen.getResources().getString(R.string.help_page_body_web)));
		
		// start it in a new task
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// and run it
		try {
			// If no activity can be started, the error is logged instead of propagating.
			this.screen.startActivity(intent);
		} catch (final Throwable t) {
			Log.e("ralvenia", t.getMessage(), t);
		}
	}
}
