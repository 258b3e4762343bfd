/*
 * Small note dialog. It shows the given text in an editable field and closes when the button is
 * pressed.
 */
package com.garvofen.one.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.garvofen.att.codescanner.R;

public class DialogNotes extends Dialog {
	
	public DialogNotes(Activity activity, int theme) {
		super(activity, theme);
		// Must come before setContentView, which the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_notes);
	}
	
	/**
	 * Call after construction and before showing. The OK button has no click handler until this
	 * runs.
	 */
	public void setDialogParameters(String note) {
		EditText editText = (EditText)findViewById(R.id.dialog_notes_edittext);
		editText.setText(note);
		Button buttonOk = (Button)findViewById(R.id.dialog_notes_button);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only dismisses. The edited text is not read back or returned by this class.
				DialogNotes.this.dismiss(); 
			}
		});
	}
	
}
