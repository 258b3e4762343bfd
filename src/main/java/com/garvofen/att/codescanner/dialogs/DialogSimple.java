/*
 * Shows a title-less message dialog whose layout, title icon, title and body text come from
 * setDialogParameters. That method must run before show(), because the constructor sets no content
 * view. The type constant decides whether the title bar appears, how the OK button is labelled and
 * whether a back button is shown. For the two delete types, the answer is left in the static
 * sDeleteItem for the caller to read after dismissal.
 */
package com.garvofen.att.codescanner.dialogs;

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

import com.garvofen.att.codescanner.DatabaseHandler;
import com.garvofen.att.codescanner.Manager;
import com.garvofen.att.codescanner.R;

public class DialogSimple extends Dialog {

	/**
	 * Shared by all instances. OK on a delete dialog sets it to true and back sets it to false;
	 * the other types leave it unchanged.
	 */
	public static boolean sDeleteItem = false;
	@SuppressWarnings("unused")
	private ImageView titleImageView;
	@SuppressWarnings("unused")
	private TextView titleTextView;
	private Activity mActivity;
	private Context mContext;
	private DatabaseHandler mDatabase;

	public static final int DIALOG_DELETE = 11;
	public static final int DIALOG_DELETE_ALL = 12;
	public static final int DIALOG_SERVER_NOT_RESPONDING = 13;
	public static final int DIALOG_AGE_BELOW_13 = 14;
	public static final int DIALOG_ZIPCODE_NOT_VALID = 15;
	public static final int DIALOG_SKIP = 16;

	public DialogSimple(Activity context, int dialogTheme) {
		super(context, dialogTheme);
		mActivity = context;
		mContext = mActivity.getApplicationContext();	
		mDatabase = Manager.getDataBaseHandler(mContext);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void setDialogParameters(int resource, int resourceIcon, String pIconTitleText,
			String pText, final int type, final Uri intentData) {
		
		// The resource layout must contain the dialog_simple_title_*, validation and dialog_text
		// ids, plus the back id for delete types; otherwise findViewById returns null and the
		// calls below fail.
		setContentView(resource);
		RelativeLayout titleRelativeLayout = (RelativeLayout) findViewById(R.id.dialog_simple_title_relativelayout);
		titleImageView = (ImageView) findViewById(R.id.dialog_simple_title_imageview);
		titleTextView = (TextView) findViewById(R.id.dialog_simple_title_textview);	
		Button ok = (Button) findViewById(R.id.validation);
		
		// Age, zip code and skip dialogs hide the title bar entirely, while the
		// server-not-responding dialog keeps it and only relabels the OK button.
		if(type == DIALOG_AGE_BELOW_13 || type == DIALOG_ZIPCODE_NOT_VALID || type == DIALOG_SKIP){
			titleRelativeLayout.setVisibility(View.GONE);
			ok.setText(mContext.getResources().getString(R.string.misc_okay));
		}else{
			titleRelativeLayout.setVisibility(View.VISIBLE);
			titleImageView.setBackgroundResource(resourceIcon);			
			titleTextView.setText(pIconTitleText);
			if(type == DIALOG_SERVER_NOT_RESPONDING)
				ok.setText(mContext.getResources().getString(R.string.misc_okay));
		}
		
		TextView textView = (TextView) findViewById(R.id.dialog_text);
		textView.setText(pText);	
		
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(type == DIALOG_DELETE)
					sDeleteItem = true;
				else if(type == DIALOG_DELETE_ALL)
					sDeleteItem = true;
				
				// Both buttons close the database handler before dismissing.
				mDatabase.close();
				DialogSimple.this.dismiss();
			}
		});
		
		if (type == DIALOG_DELETE || type == DIALOG_DELETE_ALL) {	
			Button retour = (Button) findViewById(R.id.back);
			retour.setVisibility(View.VISIBLE);
			retour.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sDeleteItem = false;
					mDatabase.close();
					DialogSimple.this.dismiss();
				}
			});
		}		
	}
}
