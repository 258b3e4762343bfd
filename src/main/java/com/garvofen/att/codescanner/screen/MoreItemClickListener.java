/*
 * Starts the action for the tapped row of the more list: profile, code creation, settings, a
 * suggestion email, or help. The position is the row index, so the cases must follow the list's
 * entry order; positions past 4 do nothing.
 */
package com.garvofen.att.codescanner.screen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.dialog.SimpleDialog;

/**
 * Opens the entry chosen on the more list
 * 
 */
final class MoreItemClickListener implements AdapterView.OnItemClickListener {

	private final ScreenMore screen;
	
	MoreItemClickListener(ScreenMore more) {
		this.screen = more;
	}

	public final void onItemClick(
			AdapterView<?> parent
			, View view
			, int position
			, long id) {

		switch (position) {
		
		case 0:
			Intent profile = new Intent(screen.context, ScreenProfile.class);
			profile.putExtra("load", true);
			profile.putExtra("noBack", true);
			
			screen.startActivity(profile);
			break;
			
		case 1:
			Intent create = new Intent(screen.context, ScreenCreateCode.class);
			screen.startActivity(create);
			break;

		case 2:
			Intent settings = new Intent(screen.context, ScreenSettings.class);
			screen.startActivity(settings);
			break;

		case 3:
			// The first attempt asks for a mail app with the message/rfc822 type; if starting it
			// throws, the same intent is retried as text/plain, and if that also fails a warning
			// dialog is shown.
			try {
				String[] mailto = { screen.resources.getString(R.string.suggestion_box_email) };
				Intent i = new Intent(Intent.ACTION_SEND);
				// NEW_TASK lets the intent start from screen.context even when that is not an
				// activity context.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra(Intent.EXTRA_EMAIL, mailto);
				i.putExtra(Intent.EXTRA_SUBJECT, 
						screen.resources.getString(R.string.suggestion_box_subject));
				i.setType("message/rfc822");
				screen.context.startActivity(i);
			} catch (Throwable t) {
				// fall back to a plain text mail intent
				try {
					String[] mailto = { screen.resources.getString(R.string.suggestion_box_email) };
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra(Intent.EXTRA_EMAIL, mailto);
					i.putExtra(Intent.EXTRA_SUBJECT, 
							screen.resources.getString(R.string.suggestion_box_subject));
					i.setType("text/plain");
					screen.context.startActivity(i);
				} catch (Throwable t2) {
					SimpleDialog dialog = new SimpleDialog(screen);
					dialog.showDialog(R.layout.dialog_simple, R.drawable.icon_warning,
							"Feature not found", "Sorry, there is no standard mail application"
								+ " available on your device", 17);
					
					// Dismissing the warning cancels it and restarts the preview through
					// CancelDialogDismissListener.
					dialog.setOnDismissListener(new CancelDialogDismissListener(this));
					dialog.show();
				}
			}
			
			break;
			
		case 4:
			Intent help = new Intent(screen.context, ScreenHelp.class);
			screen.startActivity(help);
			break;

		default:
			break;
		}
	}// on item click
}// class
