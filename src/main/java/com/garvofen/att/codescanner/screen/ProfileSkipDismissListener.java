/*
 * Completes the skip: on any dismissal of the skip dialog it saves an empty profile with
 * activation "off", and if that returns 0 it moves on through navigateAfterSave and closes the
 * screen.
 */
package com.garvofen.att.codescanner.screen;

import android.content.DialogInterface;

final class ProfileSkipDismissListener implements DialogInterface.OnDismissListener {
	
	private final ProfileClickListener parent;
	
	ProfileSkipDismissListener(ProfileClickListener listener) {
		this.parent = listener;
	}
	
	public final void onDismiss(DialogInterface dialog) {

		int result = 
			parent.screen.
			saveProfile("", "", "", "off");

		if (result == 0) {
			
			ScreenProfile.navigateAfterSave(parent.screen);
			parent.screen.finish();
		}

	} // on dismiss
}
