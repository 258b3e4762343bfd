/*
 * Opens a mail composer addressed to the help contact when its view is clicked, trying a
 * message/rfc822 send intent, then a text/plain one, and showing a warning dialog if neither can
 * start.
 */
package com.garvofen.att.codescanner.screen;

import android.content.Intent;
import android.view.View;

import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.dialog.SimpleDialog;

final class HelpMailListener implements View.OnClickListener {
	final ScreenHelpPages pages;

	HelpMailListener(final ScreenHelpPages p) {
		super();
		
		this.pages = p;
	}

	@Override
	public void onClick(final View v) {
		// The recipient and subject come from the help pages' string resources; EXTRA_EMAIL takes
		// an array, hence the one-element array.
		final String[] mailRecipients = {this.pages.resources.getString(R.string.help_page_body_mail)};

		try {
			Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);

			mailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mailRecipients);
			mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.pages.resources.getString(R.string.help_page_body_subject));
			mailIntent.setType("message/rfc822");

			this.pages.startActivity(mailIntent);
		} catch (Throwable t1) {
			// fall back to a plain text send intent
			try {
				// Reached when the first startActivity throws, for instance because no app handles
				// message/rfc822; the broader text/plain type lets more apps match.
				Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);

				mailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mailRecipients);
				mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.pages.resources.getString(R.string.help_page_body_subject));
				mailIntent.setType("text/plain");

				this.pages.startActivity(mailIntent);
			} catch (Throwable t2) {
				SimpleDialog dialog = new SimpleDialog(this.pages);

				dialog.showDialog(R.layout.dialog_simple, R.drawable.icon_warning, "Feature not found", "Sorry, there is no standard mail application available on your device", 17);

				// Dismissing the warning restarts the preview through MailDialogDismissListener.
				dialog.setOnDismissListener(new MailDialogDismissListener(this));

				dialog.show();
			}
		}
	}
}
