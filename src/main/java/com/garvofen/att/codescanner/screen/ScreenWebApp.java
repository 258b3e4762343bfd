/*
 * Shows the page named by the "url" extra in a full-screen WebView with JavaScript on, with a
 * header progress bar handed to WebAppViewClient and a bottom menu that the menu key slides in and
 * out. Back walks the WebView history before it closes the screen. The menu's back button goes to
 * WebBackClickListener, which is given this activity.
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
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garvofen.att.codescanner.R;

/** Screen to display the web app URLs. */
public class ScreenWebApp extends Activity {

	WebView webView;

	private RelativeLayout menuLayout;

	private final int animationDuration = 250;

	private Animation slideInAnimation;
	private Animation slideOutAnimation;

	public ScreenWebApp() {
		super();
	}

	/**
	 * Only the superclass runs; the platform calls this just for changes the activity declares it
	 * handles itself.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which is called below.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Requesting to turn off the title.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // Setting the full screen mode.

		// get bundle
		Bundle bundle = getIntent().getExtras();

		// retrieve URL
		String url = bundle.getString("url");

		// set layout
		setContentView(R.layout.screen_webapp);

		//set header progress bar and viewclient
		ProgressBar progress = (ProgressBar)findViewById(R.id.screen_webapp_header_progress);
		WebAppViewClient viewClient = new WebAppViewClient(this, progress);
		
		// set web view
		webView = (WebView) findViewById(R.id.screen_webapp_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(viewClient);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// The URL comes from the "url" extra; getExtras returns null for an intent without extras,
		// so one must be supplied.
		webView.loadUrl(url);
		webView.requestFocus(View.FOCUS_DOWN);

		menuLayout = (RelativeLayout) findViewById(R.id.screen_webapp_menu_relativelayout);

		// The menu slides by the minimum height of its background drawable, 250 ms each way.
		int height = getResources().getDrawable(R.drawable.menu_back).getMinimumHeight();

		// init slide in animation
		slideInAnimation = new TranslateAnimation(0, 0, height, 0);
		slideInAnimation.setDuration(animationDuration);

		// init slide out animation
		slideOutAnimation = new TranslateAnimation(0, 0, 0, height);
		slideOutAnimation.setDuration(animationDuration);

		Button backBtn = (Button) findViewById(R.id.screen_webapp_menu_back_button);

		// add click listener
		backBtn.setOnClickListener(backClickListener);

	}

	// set click listeners
	private View.OnClickListener backClickListener = new WebBackClickListener(this);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// true tells the platform the key was consumed; only unhandled keys fall through to the
		// default.
		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// If there is a page to go 'back' to, do so. End the activity if there isn't.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The soft keyboard is hidden before the menu toggles. With no focused view,
			// getCurrentFocus returns null, and the resulting exception is caught and ignored.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			try {
				imm.hideSoftInputFromWindow(ScreenWebApp.this.getWindow().getCurrentFocus().getWindowToken(), 0);
			} catch (Exception e) {
			}

			// The menu opens when it is gone, and slides out and hides in any other state.
			if (menuLayout.getVisibility() == View.GONE) {
				menuLayout.setVisibility(View.VISIBLE);
				menuLayout.startAnimation(slideInAnimation);
			} else {
				menuLayout.startAnimation(slideOutAnimation);
				menuLayout.setVisibility(View.GONE);
			}
		} else {
			// Default behavior.
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

}
