/*
 * Shows a screen whose link opens an external create-code page and whose menu panel opens and
 * closes with an animation. onCreate binds the views and animations, and openOrCloseMenu flips the
 * panel between visible and gone. onKeyDown routes back and menu presses through openOrCloseMenu,
 * and onPause closes the panel through it when the screen leaves the foreground. Each user action
 * is logged as a named event through AppConfig.
 */
package com.garvofen.one.screen;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvenia.sdk.utils.SdkUtils;
import com.garvofen.att.codescanner.R;
import com.garvofen.switcher.ActivityBase;
import com.garvofen.switcher.AppConfig;

/**
 * Screen showing a link to create a code.
 */
public class ScreenCreateCode extends ActivityBase {

	private TextView textViewLink;
	private RelativeLayout mMenuButtonsRelativeLayout;
	private Animation mMenuOpenAnimation;
	private Animation mMenuCloseAnimation;

	private RelativeLayout backgroundRelative;

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// View.setBackgroundResource ignores a call whose id is already set, so clearing it to 0
		// first forces the drawable to reload for the new configuration.
		backgroundRelative.setBackgroundResource(0);
		backgroundRelative.setBackgroundResource(R.drawable.background);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Closes an open menu when the screen leaves the foreground; any failure here is
			// ignored.
			if (mMenuButtonsRelativeLayout.getVisibility() == View.VISIBLE) {
				openOrCloseMenu();
			}
		} catch (final Throwable exception) {
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_create_code);

		backgroundRelative = (RelativeLayout) findViewById(R.id.screen_createcode_background_refresh);

		textViewLink = (TextView) findViewById(R.id.screen_help_pages_body2_about_code_scanner_textview);

		textViewLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				AppConfig.sendCapptainEvent("screen_create_code_link_clicked");
				// The URL comes from a string resource looked up by the name "create_code_link";
				// if no activity can open it, startActivity throws and the error is only logged.
				final Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(SdkUtils.getRessourceId(ScreenCreateCode.this, "create_code_link", "string"))));
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(myIntent);
				} catch (final Throwable exception) {
					Log.e("ralvenia", exception.getMessage(), exception);
				}
			}
		});

		mMenuButtonsRelativeLayout = (RelativeLayout) findViewById(R.id.screen_create_code_menu_relativelayout);
		mMenuOpenAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_open);
		mMenuCloseAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_close);
		final Button backButton = (Button) findViewById(R.id.screen_create_code_menu_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AppConfig.sendCapptainEvent("screen_create_code_menu_back_button_quit");
				finish();
			}
		});
	}

	/**
	 * Open or close menu
	 */
	private void openOrCloseMenu() {
		// Opening makes the panel visible before animating so the animation is drawn; closing
		// starts the close animation and then hides the panel.
		if (mMenuButtonsRelativeLayout.getVisibility() == View.GONE) {
			mMenuButtonsRelativeLayout.setVisibility(View.VISIBLE);
			mMenuButtonsRelativeLayout.startAnimation(mMenuOpenAnimation);
		} else {
			mMenuButtonsRelativeLayout.startAnimation(mMenuCloseAnimation);
			mMenuButtonsRelativeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Only the first event of a press counts (repeat count 0), so holding a key does not
		// toggle the menu repeatedly. Back quits when the menu is closed and closes it otherwise.
		// False is returned for every key, reporting it as unhandled.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (mMenuButtonsRelativeLayout.getVisibility() == View.GONE) {
				AppConfig.sendCapptainEvent("screen_create_code_physical_back_button_quit");
				finish();
			} else {
				AppConfig.sendCapptainEvent("screen_create_code_physical_back_button_close_menu");
				openOrCloseMenu();
			}
		} else if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) {
			AppConfig.sendCapptainEvent("screen_create_code_physical_menu_button");
			openOrCloseMenu();
		}

		return false;
	}
}
