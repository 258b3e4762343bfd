/*
 * Shows a title-less confirmation dialog whose layout is installed by setDialogParameters, so that
 * method must be called before the dialog is shown. It fills in the icon, title and message, and
 * reports only a confirmation back to the ValidationButtonListener.
 */
package com.garvofen.att.codescanner.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvofen.att.codescanner.R;

public class DialogVcardWebConfirmation extends Dialog{

	public static final int DIALOG_VCARD = 2;
	public static final int DIALOG_WEB = 1;
	private ImageView titleImageView;
	private TextView titleTextView;
	private ValidationButtonListener validationListener;

	/**
	 * In this class it is only ever called with true; a cancel is not reported through it.
	 */
	public interface ValidationButtonListener {
		public void isValidationPushed(boolean bool);
	}
	
	public DialogVcardWebConfirmation(Activity context, int dialogTheme, ValidationButtonListener listener) {
		super(context, dialogTheme);
		validationListener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}	
	
	public void setDialogParameters(Drawable pIcon, String pIconTitleText,
			String pText, int type, Uri intentData) {	
		setContentView(R.layout.dialog_direct_vcard_web);
		titleImageView = (ImageView) findViewById(R.id.dialog_direct_vcard_web_title_imageview);
		titleImageView.setBackgroundDrawable(pIcon);
		titleTextView = (TextView) findViewById(R.id.dialog_direct_vcard_web_title_textview);
		titleTextView.setText(pIconTitleText);
	
		
		TextView textView = (TextView) findViewById(R.id.dialog_direct_vcard_web_text_textview);
		textView.setText(pText);

		
		Button validationButton = (Button) findViewById(R.id.dialog_direct_vcard_web_validation_button);
		// The listener runs before dismiss(), so the dialog is still showing while the callback
		// executes.
		validationButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				validationListener.isValidationPushed(true);
				DialogVcardWebConfirmation.this.dismiss();
			}
		});
		
		Button cancelButton = (Button) findViewById(R.id.dialog_direct_vcard_web_cancel_button);
		// cancel() dismisses the dialog and fires any OnCancelListener the caller registered. That
		// listener is how a caller can react to the user declining.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DialogVcardWebConfirmation.this.cancel();
			}
		});
	}
}
