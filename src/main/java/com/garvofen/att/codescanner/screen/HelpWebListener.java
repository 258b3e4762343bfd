/*
 * Opens the help web address from string resources in a viewer activity when clicked.
 */
package com.garvofen.att.codescanner.screen;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.garvofen.att.codescanner.R;

final class HelpWebListener implements View.OnClickListener {
	final ScreenHelpPages pages;

	HelpWebListener(final ScreenHelpPages p) {
		super();

		this.pages = p;
	}

	@Override
	public void onClick(final View v) {
		String webAddress = this.pages.getResources().getString(R.string.help_page_body_web);

		// create

		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webAddress));
		webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// A failed start, such as no app being able to view the address, is only logged, so the
		// click silently does nothing.
		try {
			this.pages.startActivity(webIntent);
		} catch (Throwable t) {
			Log.e("codescanner", t.getMessage(), t);
		}
	}
}
