/*
 * Message dialog configured by a type code. Depending on the type, it shows or hides a title bar,
 * sets the OK label and adds a back button for deletions. The result of a delete confirmation is
 * left in the static sDeleteItem flag, which callers read after the dialog closes.
 */
package com.garvofen.one.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvofen.att.codescanner.R;

public class DialogSimple extends Dialog
{
	private Context mContext;
	private Activity mActivity;

	/**
	 * Shared by all instances. Each setDialogParameters call resets it to false, OK sets it to
	 * true for the two delete types, and back resets it to false.
	 */
	public static boolean sDeleteItem = false;

	/**
	 * Type codes for setDialogParameters. They decide the title visibility, the OK label and
	 * whether a back button appears.
	 */
	public final static int DIALOG_DELETE = 11;
	public final static int DIALOG_DELETE_ALL = 12;
	public final static int DIALOG_SERVER_NOT_RESPONDING = 13;
	public final static int DIALOG_AGE_BELOW_13 = 14;
	public final static int DIALOG_ZIPCODE_NOT_VALID = 15;
	public final static int DIALOG_SKIP = 16;
	public final static int DIALOG_FEATURE_NOT_FOUND = 17;

	private ImageView titleImageView;
	private TextView titleTextView;
	
	public DialogSimple(Activity activity, int theme)
	{
		super(activity, theme);

		mActivity = activity;
		// The application context is used only to resolve string resources.
		mContext = mActivity.getApplicationContext();

		// Requested here because the content view is set later, in setDialogParameters.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * type_dialog is a layout resource id, and the layout must contain the title, validation,
	 * dialog_text and, for delete types, back views. drawableTitle -1 selects the default title
	 * image.
	 */
	public void setDialogParameters(int type_dialog, int drawableTitle, String stringTitle, final String stringText, final int type, Uri deleteItemUri)
	{
		int drawable = drawableTitle;

		// For example, passing -1 shows type_web as the title image.
		if(drawable == -1)
			drawable = R.drawable.type_web;

		// The layout is chosen per call, so the views below are looked up again on every call.
		setContentView(type_dialog);

		// Resetting first keeps a true left over from an earlier dialog from leaking into this
		// one.
		sDeleteItem = false;
		
		final RelativeLayout titleRelativeLayout = (RelativeLayout)findViewById(R.id.dialog_simple_title_relativelayout);
		titleImageView = (ImageView)findViewById(R.id.dialog_simple_title_imageview);
		titleTextView = (TextView)findViewById(R.id.dialog_simple_title_textview);

		final Button ok = (Button)findViewById(R.id.validation);

		// These three types hide the whole title bar, so stringTitle and drawableTitle are ignored
		// for them.
		if(type == DIALOG_AGE_BELOW_13 || type == DIALOG_ZIPCODE_NOT_VALID || type == DIALOG_SKIP)
		{
			titleRelativeLayout.setVisibility(View.GONE);
			ok.setText(mContext.getResources().getString(R.string.misc_ok));
		}
		else
		{
			titleRelativeLayout.setVisibility(View.VISIBLE);
			titleImageView.setBackgroundResource(drawable);
			titleTextView.setText(stringTitle);

			// Only these two titled types and the three untitled ones get the misc_ok label. The
			// delete types keep the layout's default button text.
			if(type == DIALOG_SERVER_NOT_RESPONDING)
			{
				ok.setText(mContext.getResources().getString(R.string.misc_ok));
			}
			else if(type == DIALOG_FEATURE_NOT_FOUND)
			{
				ok.setText(mContext.getResources().getString(R.string.misc_ok));
			}
		}

		final TextView textView = (TextView)findViewById(R.id.dialog_text);
		textView.setText(stringText);

		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only the two delete types record a confirmation. Every type dismisses on OK.
				if(type == DIALOG_DELETE)
				{
					sDeleteItem = true;
				}
				else if(type == DIALOG_DELETE_ALL)
				{
					sDeleteItem = true; 
				}
				
				dismiss();
			}
		});

		// The back button appears only for delete types. Pressing it clears the flag before
		// closing, so the caller sees the deletion as declined.
		if(type == DIALOG_DELETE || type == DIALOG_DELETE_ALL)
		{
			final Button back = (Button)findViewById(R.id.back);
			back.setVisibility(View.VISIBLE);

			back.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick (View v)
				{
					sDeleteItem = false;
					dismiss();  
				}
			});
		}
	}
}
