/*
 * Full-screen activity that shows one help page, chosen by the integer 'page' extra. onCreate
 * makes the matching body layout visible and sets the header title, wires two text links to
 * HelpWebListener and HelpMailListener, and builds the same sliding back menu as the help list
 * screen. BACK and MENU are handled in onKeyDown. The about page is the only page whose body text
 * is filled in at runtime.
 */
package com.garvofen.att.codescanner.screen;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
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

import com.garvofen.att.codescanner.Ralvenia;
import com.garvofen.att.codescanner.R;

public class ScreenHelpPages extends Activity {

	Resources resources;
	/**
	 * Index of the page to show, read once from the intent: 0 to 7 each select a body, and any
	 * other value changes no body's visibility.
	 */
	private int page;
	private RelativeLayout menuLayout;
	private Animation slideInAnimation;
	private Animation slideOutAnimation;
	private final int animationDuration = 250;
	private RelativeLayout pageLayout;
	private TextView linkView1;
	private TextView linkView2;
	private TextView titleView;
	private View backgroundView;

	/**
	 * Visibility GONE means the menu is closed; BACK and MENU in onKeyDown both go through here.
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

		// Resetting to 0 first forces the background drawable to reload for the new configuration.
		backgroundView.setBackgroundResource(0);
		backgroundView.setBackgroundResource(R.drawable.background);
	}

	// on click listeners
	private View.OnClickListener backClickListener = new HelpCloseListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// fullscreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		resources = getResources();

		Bundle bundle = getIntent().getExtras();
		// The extras must exist; getInt returns 0 when the key is absent, which shows the first
		// page.
		page = bundle.getInt("page");

		this.getApplicationContext();
		setContentView(R.layout.screen_help_pages);

		backgroundView = findViewById(R.id.screen_help_pages_background_refresh);

		// Both links are wired whatever the page, since they live in the one inflated layout.
		linkView1 = (TextView) findViewById(R.id.screen_help_pages_body3_about_code_scanner_textview);
		linkView2 = (TextView) findViewById(R.id.screen_help_pages_body5_about_code_scanner_textview);

		linkView1.setOnClickListener(new HelpWebListener(this));
		linkView2.setOnClickListener(new HelpMailListener(this));

		titleView = (TextView) findViewById(R.id.screen_help_pages_header_title_textview);

		// Each case looks up its body layout, makes it visible and sets the title; no other body
		// is touched, so the layout's own visibility settings decide the rest. Example: page 4
		// shows the what_is_history body under help_page_title_what_is_history.
		switch (page) {

		case 0:
			pageLayout = (RelativeLayout) findViewById(R.id.screen_help_pages_body_what_is_mobile_scanner_relativelayout);
			pageLayout.setVisibility(View.VISIBLE);
			titleView.setText(R.string.help_page_title_what_mobile_scanner);
			break;

		case 1:
			pageLayout = (RelativeLayout) findViewById(R.id.screen_help_pages_body_what_is_2d_barcode_relativelayout);
			pageLayout.setVisibility(View.VISIBLE);
			titleView.setText(R.string.help_page_title_what_2d_barcode);
			break;

		case 2:
			pageLayout = (RelativeLayout) findViewById(R.id.screen_help_pages_body_which_barcodes_read_relativelayout);
			pageLayout.setVisibility(View.VISIBLE);
			titleView.setText(R.string.help_page_title_which_barcodes_can_read);
			break;

		case 3:
			pageLayout = (RelativeLayout) findViewById(R.id.screen_help_pages_body_how_capture_code_relativelayout);
			pageLayout.setVisibility(View.VISIBLE);
			titleView.setText(R.string.help_page_title_how_capture_code);
			break;

		case 4:
			pageLayout = (RelativeLayout) findViewById(R.id.screen_help_pages_body_what_is_history_relativelayout);
			pageLayout.setVisibility(View.VISIBLE);
			titleView.setText(R.string.help_page_title_what_is_history);
			break;

		case 5:
			pageLayout = (RelativeLayout) findViewById(R.id.screen_help_pages_body_what_is_profile_relativelayout);
			pageLayout.setVisibility(View.VISIBLE);
			titleView.setText(R.string.help_page_title_what_is_my_profile);
			break;

		case 6:
			pageLayout = (RelativeLayout) findViewById(R.id.screen_help_pages_body_what_is_scan_settings_relativelayout);
			pageLayout.setVisibility(View.VISIBLE);
			titleView.setText(R.string.help_page_title_what_is_scan_settings);
			break;

		case 7:
			// Besides showing its body, the about page builds the body0 text from a string
			// resource at runtime.
			pageLayout = (RelativeLayout) findViewById(R.id.screen_help_pages_body_about_code_scanner_relativelayout);
			pageLayout.setVisibility(View.VISIBLE);

			TextView view1 = (TextView) findViewById(R.id.screen_help_pages_body0_about_code_scanner_textview);
			// The about text is followed by a space and then Ralvenia.sessionToken.
			view1.setText(new StringBuilder()
					.append(resources
							.getString(R.string.help_page_body0_about_mobile_scanner))
					.append(" ").append(Ralvenia.sessionToken).toString());

			titleView.setText(R.string.help_page_title_about_mobile_scanner);
			break;
		}

		// The menu is set up after the switch, so the menu and its animations exist for every page
		// value, unmatched ones included.
		menuLayout = (RelativeLayout) findViewById(R.id.screen_help_pages_menu_relativelayout);

		int menuHeight = getResources().getDrawable(R.drawable.menu_back)
				.getMinimumHeight();

		// The slide-in starts menuHeight pixels below the resting place and the slide-out ends
		// there, each lasting animationDuration milliseconds.
		slideInAnimation = new TranslateAnimation(0, 0, menuHeight, 0);
		slideInAnimation.setDuration(animationDuration);

		slideOutAnimation = new TranslateAnimation(0, 0, 0, menuHeight);
		slideOutAnimation.setDuration(animationDuration);

		Button closeButton = (Button) findViewById(R.id.screen_help_pages_menu_back_button);
		closeButton.setOnClickListener(backClickListener);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An open menu absorbs the first BACK, which only closes it; a second BACK finishes
			// the activity.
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
