/*
 * Maps a choice in a dialog to one of four ScreenAddContact actions, run on the screen held by the
 * parent ScreenAddContactClickListener.
 */
package com.garvofen.att.codescanner.screen;

import android.content.DialogInterface;

class AddContactOptionListener implements
		android.content.DialogInterface.OnClickListener {

	private final ScreenAddContactClickListener parent;

	AddContactOptionListener(ScreenAddContactClickListener listener) {
		this.parent = listener;
	}

	public final void onClick(DialogInterface dialog, int which) {

		// which is the index of the tapped entry, 0 to 3 picking performOption1 to performOption4;
		// any other value, such as a negative button constant, does nothing.
		if (which == 0)
			ScreenAddContact.performOption1(parent.contactScreen);
		else if (which == 1)
			ScreenAddContact.performOption2(parent.contactScreen);
		else if (which == 2)
			ScreenAddContact.performOption3(parent.contactScreen);
		else if (which == 3)
			ScreenAddContact.performOption4(parent.contactScreen);
		
	}// on click

}// on click listener
