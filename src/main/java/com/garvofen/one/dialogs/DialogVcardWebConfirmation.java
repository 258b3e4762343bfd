/*
 * Confirmation dialog for a vCard or web action. It shows a title image, title and text, reports
 * the validate button to a listener as true and then dismisses, and routes the cancel button
 * through the dialog's normal cancel path.
 */
package com.garvofen.one.dialogs;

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

public class DialogVcardWebConfirmation extends Dialog
{
	private ValidationButtonListener validationListener;
	
	private ImageView titleImageView;
	private TextView titleTextView;
	
	public static final int DIALOG_WEB = 1;
	public static final int DIALOG_VCARD = 2;
	
	/**
	 * Called only with true, and only from the validate button. A cancel is never reported here.
	 */
	public interface ValidationButtonListener
	{
		void isValidationPushed(boolean answer);
	}
	
	public DialogVcardWebConfirmation(Activity activity, int theme, ValidationButtonListener vcardValidation)
	{
		super(activity, theme);
		
		validationListener = vcardValidation;
		
		// Requested in the constructor because setDialogParameters sets the content view later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * Must be called before show(), because the content view and button handlers exist only after
	 * this runs.
	 */
	public void setDialogParameters(Drawable drawableTitle, String stringTitle, String stringText, int type, Uri deleteItemUri)
	{
		setContentView(R.layout.dialog_direct_vcard_web);
		
		titleImageView = (ImageView)findViewById(R.id.dialog_direct_vcard_web_title_imageview);
		// The drawable becomes the image's background, not its source, so it stretches to the view
		// bounds.
		titleImageView.setBackgroundDrawable(drawableTitle);
		
		titleTextView = (TextView)findViewById(R.id.dialog_direct_vcard_web_title_textview);
		titleTextView.setText(stringTitle);
		
		TextView textView = (TextView)findViewById(R.id.dialog_direct_vcard_web_text_textview);
		textView.setText(stringText); 
		
		Button validationButton = (Button)findViewById(R.id.dialog_direct_vcard_web_validation_button);
		validationButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener runs before the dismissal, while the dialog is still showing.
				validationListener.isValidationPushed(true); 
				DialogVcardWebConfirmation.this.dismiss();
			}
		});
		
		Button cancelButton = (Button)findViewById(R.id.dialog_direct_vcard_web_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// cancel() rather than dismiss(), so an OnCancelListener set by the caller runs,
				// while the validation listener is not called.
				cancel();
			}
		});
	}
}
