/*
 * Yes/no prompt with a "don't ask again" checkbox. The answer goes to a YesNoButtonListener, and
 * the checkbox updates a parameter in the application-wide data holder.
 */
package com.garvofen.one.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.garvofen.att.codescanner.R;
import com.garvofen.switcher.ApplicationDataHolder;

public class DialogNag extends Dialog {
	
	private YesNoButtonListener yesNoListener;
	
	public static boolean sDeleteItem = false;
	
	/**
	 * Callback for the answer: true for the yes button, false for the no button.
	 */
	public interface YesNoButtonListener{
		void isYesPushed(boolean answer);
	}
	
	public DialogNag(Activity activity, int theme,YesNoButtonListener yesNoVaule) {
		super(activity, theme);
		yesNoListener = yesNoVaule;
		// The platform requires window features to be requested before content is set, so this
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_nag);
		
		// Any change to the checkbox writes the flag straight into the shared parameters as soon
		// as it happens, not when a button is pressed.
		CheckBox dontAsk = (CheckBox)findViewById(R.id.profile_nag_checkbox);
		dontAsk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ApplicationDataHolder.Instance().getParameters().setDontAskProfileNag(isChecked);
			}
		});
		
		final Button yes = (Button)findViewById(R.id.dialog_nag_yes_button);
		yes.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				// The dialog is not dismissed here. The listener is responsible for closing it.
				yesNoListener.isYesPushed(true); 
			}
		});
		
		final Button no = (Button)findViewById(R.id.dialog_nag_no_button);
		no.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				yesNoListener.isYesPushed(false); 
			}
		});
	}
}
