package com.garvofen.att.codescanner.screen;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.dialog.CustomDialog;

/**
 * Opens a mail composer addressed to help_page_body_mail with a preset subject.
 */
final class HelpPagesMailListener implements View.OnClickListener {
	
	final ScreenHelpPages screen;
	
	HelpPagesMailListener(ScreenHelpPages screenHelpPages) {
		this.screen = screenHelpPages;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public final void onClick(final View view) {
		// preparing the recipient list 
		final String[] recipient = {screen.resources.getString(R.string.help_page_body_mail)};

		// and create the e-mail
		try {
			// The first attempt uses message/rfc822 so that only mail apps are offered.
			final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipient);
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, screen.resources.getString(R.string.help_page_body_subject));
			
			intent.setType("message/rfc822");
			
			screen.startActivity(intent);
		} catch (final Throwable t) {
			// If the first start throws, the same mail is retried as text/plain, which more apps
			// accept.
			try {
				// we create an intent
				final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipient);
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, screen.resources.getString(R.string.help_page_body_subject));
				
				// fall back to the text/plain MIME type
				intent.setType("text/plain");
				
				screen.startActivity(intent);
			} catch (final Throwable t1) {
				// we display a popup saying no application was found
				final CustomDialog dialogBox = new CustomDialog(this.screen);
				// When both attempts fail, a warning dialog is shown instead of a composer.
				dialogBox.setContent(R.layout.dialog_simple, R.drawable.icon_warning, "Feature not found", "Sorry, there is no standard mail application available on your device", Gravity.CENTER);
				
				// and set-up the dismiss listener
				dialogBox.setOnDismissListener(new MailErrorDismissListener(this));
				
				// and throws the dialog box
				dialogBox.show();
			}
		}
	}
}
