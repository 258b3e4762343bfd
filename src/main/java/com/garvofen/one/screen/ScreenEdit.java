/*
 * Lets the user rename a stored item: the intent extras supply the item id and its current name,
 * which is shown in a length-limited field with the keyboard opened. Save writes the text as the
 * item's description through the shared DatabaseUtils on a worker thread and then closes the
 * screen. Cancel, the menu back button and the physical back key close it without saving.
 */
package com.garvofen.one.screen;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ralvenia.sdk.premium.database.DatabaseUtils;
import com.garvofen.att.codescanner.R;
import com.garvofen.switcher.ActivityBase;
import com.garvofen.switcher.AppConfig;
import com.garvofen.switcher.ApplicationDataHolder;

public class ScreenEdit extends ActivityBase {

	private String mItemId;
	private String mName;

	private EditText mNameEditText;
	private Button mCancelButton;
	private Button mSaveButton;

	private RelativeLayout mMenuButtonsRelativeLayout;
	private Animation mMenuOpenAnimation;
	private Animation mMenuCloseAnimation;

	private RelativeLayout backgroundRelative;

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// setBackgroundResource skips a call whose id is already set, so clearing it to 0 first
		// forces the drawable to reload.
		backgroundRelative.setBackgroundResource(0);
		backgroundRelative.setBackgroundResource(R.drawable.background);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, so the title bar is removed first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent iExtra = getIntent();

		Bundle b = iExtra.getExtras();
		// itemId arrives as a string and is parsed to a long only on save.
		mItemId = b.getString("itemId");
		mName = b.getString("name");

		setContentView(R.layout.screen_edit);

		backgroundRelative = (RelativeLayout) findViewById(R.id.screen_edit_background_refresh);

		mMenuButtonsRelativeLayout = (RelativeLayout) findViewById(R.id.screen_edit_menu_relativelayout);

		mMenuOpenAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_open);
		mMenuCloseAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_close);
		final Button backButton = (Button) findViewById(R.id.screen_edit_menu_back_button);

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AppConfig.sendCapptainEvent("screen_edit_menu_back_button");
				finish();
			}
		});

		/* Initialize the save button */
		mSaveButton = (Button) findViewById(R.id.screen_edit_body_save_button);
		mSaveButton.setOnClickListener(buttonHandler);

		/* Initialize the cancel button */
		mCancelButton = (Button) findViewById(R.id.screen_edit_body_cancel_button);
		mCancelButton.setOnClickListener(buttonHandler);

		mNameEditText = (EditText) findViewById(R.id.screen_edit_body_name_edittext);
		mNameEditText.setText(mName);

		InputFilter[] FilterArray = new InputFilter[1];
		// Typing in the name field is limited to 69 characters.
		FilterArray[0] = new InputFilter.LengthFilter(69);
		mNameEditText.setFilters(FilterArray);

		// Focus is requested and the soft keyboard shown so the name can be edited at once.
		mNameEditText.requestFocus();
		mNameEditText.requestFocusFromTouch();

		final InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mNameEditText, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Leaving the screen hides the menu panel at once, without the close animation.
			mMenuButtonsRelativeLayout.setVisibility(View.GONE);
		} catch (final Throwable exception) {
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Only the first back event is acted on, and false is returned either way.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			AppConfig.sendCapptainEvent("screen_edit_physical_back_button_quit");
			finish();
		} else if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) {
		}

		return false;
	}

	private View.OnClickListener buttonHandler = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.screen_edit_body_save_button: {
				AppConfig.sendCapptainEvent("screen_edit_save_button");
				// The database write runs off the main thread. A non-numeric id failing in
				// Long.parseLong, or any database exception, is swallowed, and finish runs in
				// every case, so the screen closes whether or not the rename was stored.
				new Thread(new Runnable() {

					@Override
					public void run() {
						DatabaseUtils databaseUtils = ApplicationDataHolder.Instance_2()
								.getDatabaseUtils();

						try {
							databaseUtils.setItemDescription(Long.parseLong(mItemId),
									mNameEditText.getText().toString(), true);
						} catch (Exception e) {
						}

						finish();
					}
				}).start();

				break;
			}
			case R.id.screen_edit_body_cancel_button: {
				AppConfig.sendCapptainEvent("screen_edit_cancel_button");
				finish();
				break;
			}
			}

		}
	};

	/**
	 * Open or close menu
	 */
	private void openOrCloseMenu() {
		if (mMenuButtonsRelativeLayout.getVisibility() == View.GONE) {
			mMenuButtonsRelativeLayout.setVisibility(View.VISIBLE);
			mMenuButtonsRelativeLayout.startAnimation(mMenuOpenAnimation);
		} else {
			mMenuButtonsRelativeLayout.startAnimation(mMenuCloseAnimation);
			mMenuButtonsRelativeLayout.setVisibility(View.GONE);
		}
	}

}
