/*
 * Shows a title-less dialog with an editable text field and one button. Call setDialogParameters
 * after construction: it fills the field, and it wires the button to restart decoding through
 * Stream and then close the dialog.
 */
package com.garvofen.att.codescanner.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.Stream;

public class DialogNotes extends Dialog{
	
	public DialogNotes(Activity context, int dialogTheme) {
		super(context, dialogTheme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_notes);
	}	
	
	public void setDialogParameters(String title) {	
		EditText editText = (EditText) findViewById(R.id.dialog_notes_edittext);
		editText.setText(title);
		
		Button buttonOk = (Button) findViewById(R.id.dialog_notes_button);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Stream.reLaunchDecoding();
				DialogNotes.this.dismiss();
			}
		});

	}
}
