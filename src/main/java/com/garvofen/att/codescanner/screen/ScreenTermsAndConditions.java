/*
 * Shows the bundled terms HTML in a full-screen WebView inside a complete-terms panel, with a
 * bottom menu that the menu key slides in and out. The "load" extra selects a read-only mode that
 * opens the panel and swaps its accept and cancel buttons for a back button. All buttons share one
 * TermsClickListener. Panel visibility survives pauses through a private preferences file, and
 * configuration changes through the non-configuration instance.
 */
package com.garvofen.att.codescanner.screen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garvofen.att.codescanner.DatabaseManager;
import com.garvofen.att.codescanner.DatabaseProvider;
import com.garvofen.att.codescanner.R;

public class ScreenTermsAndConditions extends Activity {

	/**
	 * Milliseconds for both menu slides.
	 */
	private final int animationDuration = 250;

	private WebView termsWebView;

	private RelativeLayout menuLayout;
	RelativeLayout completeTermsLayout;
	private Button acceptButton;
	private Button cancelButton;
	private Button completeAcceptButton;
	private Button completeCancelButton;

	private Animation slideInAnimation;
	private Animation slideOutAnimation;

	private String termsUrl = "file:///android_asset/complete_terms_conditions.html";

	DatabaseManager database;
	Context appContext;
	/**
	 * Comes from the "load" extra. When true the screen is read-only: the panel starts open, its
	 * accept and cancel buttons stay hidden, and back does not just close the panel.
	 */
	boolean loadFlag;

	/**
	 * The clickListener field is set at construction, before onCreate runs, so it is already
	 * non-null when attached to the buttons.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which follows below.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Requesting to turn off the title.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // Setting the full screen mode.

		appContext = getApplicationContext();

		database = DatabaseProvider.getInstance(appContext);

		setContentView(R.layout.screen_terms_conditions);

		// set click listener
		((Button) findViewById(R.id.screen_terms_view_all)).setOnClickListener(clickListener);

		// get bundle
		Bundle bundle = getIntent().getExtras();

		// getExtras returns null when the intent has no extras, so the starting intent must carry
		// a bundle; a missing "load" key reads as false.
		loadFlag = bundle.getBoolean("load");

		menuLayout = (RelativeLayout) findViewById(R.id.screen_complete_terms_menu_relativelayout);

		Button backBtn = (Button) findViewById(R.id.screen_complete_terms_menu_back_button);
		backBtn.setOnClickListener(clickListener);

		// The menu slides by the minimum height of its background drawable: in from that offset to
		// 0, and out from 0 to it.
		int height = appContext.getResources().getDrawable(R.drawable.menu_back).getMinimumHeight();

		// init slide in animation
		slideInAnimation = new TranslateAnimation(0, 0, height, 0);
		slideInAnimation.setDuration(animationDuration);

		// init slide out animation
		slideOutAnimation = new TranslateAnimation(0, 0, 0, height);
		slideOutAnimation.setDuration(animationDuration);

		// get layout
		completeTermsLayout = (RelativeLayout) findViewById(R.id.screen_terms_complete_relativelayout);

		// get accept button
		completeAcceptButton = (Button) findViewById(R.id.screen_complete_terms_accept_button);
		completeAcceptButton.setOnClickListener(clickListener);

		// get cancel button
		completeCancelButton = (Button) findViewById(R.id.screen_complete_terms_cancel_button);
		completeCancelButton.setOnClickListener(clickListener);

		// get accept button
		acceptButton = (Button) findViewById(R.id.screen_terms_accept_button);
		acceptButton.setOnClickListener(clickListener);

		// get cancel button
		cancelButton = (Button) findViewById(R.id.screen_terms_cancel_button);
		cancelButton.setOnClickListener(clickListener);

		// set web view
		termsWebView = (WebView) findViewById(R.id.screen_complete_terms_conditions_webview);

		// set scrollbar to overlay
		termsWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		termsWebView.loadUrl(termsUrl);

		if (loadFlag) {
			completeTermsLayout.setVisibility(View.VISIBLE);
			completeAcceptButton.setVisibility(View.GONE);
			completeCancelButton.setVisibility(View.GONE);
			backBtn.setVisibility(View.VISIBLE);

		} else {
			completeAcceptButton.setVisibility(View.VISIBLE);
			completeCancelButton.setVisibility(View.VISIBLE);
			backBtn.setVisibility(View.GONE);

		}

		// onRetainNonConfigurationInstance returns a non-null object only when the panel was
		// visible, so after a configuration change the panel is shown again in either mode.
		Object savedData = getLastNonConfigurationInstance();

		if (savedData != null) {
			completeTermsLayout.setVisibility(View.VISIBLE);
		}
	}

	// set click listener
	private View.OnClickListener clickListener = new TermsClickListener(this);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the open panel only when the menu is hidden and the screen is not
			// read-only. Next it closes an open menu. Otherwise it finishes with RESULT_OK, so in
			// read-only mode with the menu hidden it finishes at once.
			if (completeTermsLayout.getVisibility() == View.VISIBLE && menuLayout.getVisibility() != View.VISIBLE && !loadFlag) {
				completeTermsLayout.setVisibility(View.GONE);
			} else if (menuLayout.getVisibility() == View.VISIBLE) {
				toggleMenu();
			} else {
				setResult(RESULT_OK);
				finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggleMenu();
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_EXPLORER) {
			// Consume.
		} else {
			// Focus, camera and explorer keys are swallowed by returning true; other keys get
			// default handling.
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Panel visibility at pause is stored under completeConditionsDisplayed for onResume to
		// read.
		if (completeTermsLayout.getVisibility() == View.VISIBLE) {
			SharedPreferences prefs = getSharedPreferences("ATTCodeScannerPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();

			editor.putBoolean("completeConditionsDisplayed", true);
			editor.commit();
		} else {
			SharedPreferences prefs = getSharedPreferences("ATTCodeScannerPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();

			editor.putBoolean("completeConditionsDisplayed", false);
			editor.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Only a hidden panel is touched: a stored true reopens it, and a stored false never hides
		// one already visible.
		if (completeTermsLayout.getVisibility() != View.VISIBLE) {
			SharedPreferences prefs = getSharedPreferences("ATTCodeScannerPrefsFile", Context.MODE_PRIVATE);

			// restore the complete terms view if it was displayed when the screen was paused
			boolean runOnce = prefs.getBoolean("completeConditionsDisplayed", false);
			if (runOnce) {
				completeTermsLayout.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		boolean flag = false;

		if (completeTermsLayout.getVisibility() == View.VISIBLE) {
			flag = true;
		}

		// Returns Boolean TRUE when the panel is visible and null otherwise, matching the null
		// check in onCreate.
		return (flag ? Boolean.valueOf(flag) : null);

	}

	private void toggleMenu() {
		// The menu opens only when it is gone and the panel is visible, and it reveals its accept
		// and cancel buttons unless the screen is read-only. Every other case runs the slide-out
		// and sets the menu gone.
		if (menuLayout.getVisibility() == View.GONE && completeTermsLayout.getVisibility() == View.VISIBLE) {
			if (!loadFlag) {
				acceptButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.VISIBLE);
			}
			menuLayout.setVisibility(View.VISIBLE);
			menuLayout.startAnimation(slideInAnimation);
		} else {
			menuLayout.startAnimation(slideOutAnimation);
			menuLayout.setVisibility(View.GONE);
		}
	}
}
