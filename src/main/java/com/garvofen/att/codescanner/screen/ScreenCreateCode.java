/*
 * Full-screen activity that shows one layout with a clickable text view and a bottom menu that
 * slides in and out. onCreate inflates the layout, sizes both slide animations from the menu_back
 * drawable's height and wires the menu's back button. onKeyDown toggles the menu on MENU; on BACK
 * it closes an open menu or finishes the activity.
 */
package com.garvofen.att.codescanner.screen;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvofen.att.codescanner.R;

public class ScreenCreateCode extends Activity {
	private RelativeLayout menuLayout;
	private Animation slideInAnimation;
	private Animation slideOutAnimation;
	private final int animationDuration = 250;
	private TextView aboutTextView;
	private View backgroundView;

	/**
	 * The menu is made visible before the slide-in starts so that it is drawn while moving; on the
	 * way out the slide-out starts first and the menu is then marked GONE.
	 */
	private void toggleMenu() {
		if (menuLayout.getVisibility() == View.GONE) {
			menuLayout.setVisibility(View.VISIBLE);
			menuLayout.startAnimation(slideInAnimation);
		} else {
			menuLayout.startAnimation(slideOutAnimation);
			menuLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Clearing to 0 and then setting the drawable again reloads the background for the new
		// configuration.
		backgroundView.setBackgroundResource(0);
		backgroundView.setBackgroundResource(R.drawable.background);
	}

	// on click listeners

	private View.OnClickListener clickListener = new CreateCodeBackListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// fullscreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before setContentView, so both window settings come before
		// the layout is inflated.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.screen_create_code);

		backgroundView = findViewById(R.id.screen_createcode_background_refresh);

		aboutTextView = (TextView) findViewById(R.id.screen_help_pages_body2_about_code_scanner_textview);

		aboutTextView.setOnClickListener(new CreateCodeLinkListener(this));
		
		menuLayout = (RelativeLayout) findViewById(R.id.screen_create_code_menu_relativelayout);

		int menuHeight = getResources().getDrawable(R.drawable.menu_back)
				.getMinimumHeight();

		// The menu slides up from menuHeight pixels below its resting place and back down on
		// slide-out, each over animationDuration milliseconds.
		slideInAnimation = new TranslateAnimation(0, 0, menuHeight, 0);
		slideInAnimation.setDuration(animationDuration);

		slideOutAnimation = new TranslateAnimation(0, 0, 0, menuHeight);
		slideOutAnimation.setDuration(animationDuration);

		Button cancelButton = (Button) findViewById(R.id.screen_create_code_menu_back_button);
		cancelButton.setOnClickListener(clickListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuLayout.getVisibility() == View.GONE)
				finish();
			else
				toggleMenu();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggleMenu();
		}

		return false;
	}
}
