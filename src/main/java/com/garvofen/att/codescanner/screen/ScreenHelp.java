/*
 * Full-screen activity that fills a ListView from a HelpListAdapter, built from this activity and
 * the application context, and sends item clicks to HelpItemClickListener. A bottom menu with a
 * back button slides in on MENU. BACK closes the menu when it is open and finishes the activity
 * otherwise.
 */
package com.garvofen.att.codescanner.screen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garvofen.att.codescanner.R;

public class ScreenHelp extends Activity {

	Context appContext;
	private ListView listView;
	private RelativeLayout menuLayout;

	private Animation slideInAnimation;
	private Animation slideOutAnimation;
	private final int animationDuration = 250;

	private View backgroundView;

	/**
	 * The menu's visibility is its only state: GONE means closed, and both this method and
	 * onKeyDown read it.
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

		// Resetting to 0 first forces the background drawable to reload after a configuration
		// change.
		backgroundView.setBackgroundResource(0);
		backgroundView.setBackgroundResource(R.drawable.background);
	}

	// on click listeners
	private View.OnClickListener backClickListener = new HelpBackClickListener(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// fullscreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		appContext = this.getApplicationContext();
		setContentView(R.layout.screen_help_list);

		backgroundView = findViewById(R.id.screen_help_background_refresh);

		listView = (ListView) findViewById(R.id.screen_help_listview);
		listView.setAdapter(new HelpListAdapter(this, appContext));
		listView.setFooterDividersEnabled(false);

		// on click item listener
		listView.setOnItemClickListener(new HelpItemClickListener(this));

		menuLayout = (RelativeLayout) findViewById(R.id.screen_help_menu_relativelayout);

		// The slide distance is the minimum height of the menu_back drawable.
		int menuHeight = getResources().getDrawable(R.drawable.menu_back)
				.getMinimumHeight();

		slideInAnimation = new TranslateAnimation(0, 0, menuHeight, 0);
		slideInAnimation.setDuration(animationDuration);

		slideOutAnimation = new TranslateAnimation(0, 0, 0, menuHeight);
		slideOutAnimation.setDuration(animationDuration);

		Button cancelButton = (Button) findViewById(R.id.screen_help_menu_back_button);
		cancelButton.setOnClickListener(backClickListener);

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

		// BACK and MENU are acted on above, yet false is returned for every key.
		return false;
	}

}
