/*
 * Shows a title-less dialog with yes and no buttons and a "don't ask" checkbox, and reports the
 * chosen button to the YesNoButtonListener given at construction. The checkbox writes its state to
 * the database as soon as it changes, whichever button is later pressed.
 */
package com.garvofen.att.codescanner.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.garvofen.att.codescanner.DatabaseHandler;
import com.garvofen.att.codescanner.Manager;
import com.garvofen.att.codescanner.R;

public class DialogNag extends Dialog{

	public static boolean sDeleteItem = false;
	private YesNoButtonListener yesNoListener;
	private Activity mActivity;
	private Context mContext;
	private DatabaseHandler mDatabase;

	/**
	 * Gets true when the yes button is pressed and false when the no button is pressed.
	 */
	public interface YesNoButtonListener {
		public void isYesPushed(boolean bool);
	}
	
	public DialogNag(Activity context, int dialogTheme, YesNoButtonListener listener) {
		super(context, dialogTheme);
		mActivity = context;
		mContext = mActivity.getApplicationContext();
		yesNoListener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_nag);
		mDatabase = Manager.getDataBaseHandler(mContext);	
		
		CheckBox dontAsk = (CheckBox) findViewById(R.id.dialog_nag_checkbox);
		// Each toggle passes "1" when checked or "0" when unchecked to DatabaseHandler.update
		// along with the "dont_ask_nag", "1", "_id" and "parameters" arguments. The stored value
		// therefore follows the last toggle, even if the dialog is cancelled afterwards.
		dontAsk.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				int value = 0;
				if(isChecked)
					value = 1;
				mDatabase.update(String.valueOf(value), "dont_ask_nag", "1", "_id", "parameters"); 
			}
		});
		
		Button yes = (Button) findViewById(R.id.dialog_nag_yes_button);
		// Neither button dismisses the dialog; the listener must close it if needed.
		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				yesNoListener.isYesPushed(true);
			}
		});
		
		Button no = (Button) findViewById(R.id.dialog_nag_no_button);
		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				yesNoListener.isYesPushed(false);
			}
		});
		
	}		
}
