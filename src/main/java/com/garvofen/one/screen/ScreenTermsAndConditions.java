/*
 * Shows the terms and conditions: a summary view with Accept/Cancel, plus a full-terms panel whose
 * WebView loads a localized HTML asset and falls back to English. A boolean "load" extra selects
 * view-only mode, where the full terms open at once and only a back button leaves the screen.
 * Accepting clears the first-launch flag and opens ScreenProfile, and cancelling ends the process.
 * Whether the full-terms panel is open survives rotation through the retained non-configuration
 * object, and survives pause and resume through the "completeConditionsDisplayed" default
 * preference.
 */
package com.garvofen.one.screen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ralvenia.sdk.utils.SdkUtils;
import com.garvofen.att.codescanner.R;
import com.garvofen.one.utils.SharedPreferencesUtils;
import com.garvofen.switcher.ActivityBase;
import com.garvofen.switcher.AppConfig;
import com.garvofen.switcher.ApplicationDataHolder;

import java.lang.reflect.Field;

public class ScreenTermsAndConditions extends ActivityBase {
	private WebView mWebView;
	private RelativeLayout mRelativeLayoutCompleteTerms;
	private RelativeLayout mMenuRelativeLayout;
	private Button mAcceptMenuButton;
	private Button mCancelMenuButton;
	private Button mAcceptButton;
	private Button mCancelButton;
	/**
	 * True when launched with "load" set, which selects view-only mode: the back button replaces
	 * the menu's accept and cancel buttons, and physical Back no longer collapses the full terms.
	 */
	boolean mHasToLoad;
	/**
	 * The language code and ".html" are appended, so a French locale yields
	 * complete_terms_conditions_fr.html under the assets root.
	 */
	private static final String URL_TERMS_AND_CONDITIONS = "file:///android_asset/complete_terms_conditions_";

	private Animation mMenuOpenAnimation;
	private Animation mMenuCloseAnimation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_terms_conditions);

		mMenuRelativeLayout = (RelativeLayout) findViewById(R.id.screen_complete_terms_menu_relativelayout);
		mRelativeLayoutCompleteTerms = (RelativeLayout) findViewById(R.id.screen_terms_complete_relativelayout);
		mAcceptMenuButton = (Button) findViewById(R.id.screen_complete_terms_accept_button);
		mCancelMenuButton = (Button) findViewById(R.id.screen_complete_terms_cancel_button);
		mAcceptButton = (Button) findViewById(R.id.screen_terms_accept_button);
		mCancelButton = (Button) findViewById(R.id.screen_terms_cancel_button);
		mWebView = (WebView) findViewById(R.id.screen_complete_terms_conditions_webview);

		findViewById(R.id.screen_terms_view_all).setOnClickListener(buttonHandler);

		Intent intent = getIntent();
		final Bundle extras = intent.getExtras();

		// With no extras at all, getExtras() returns null and getBoolean throws, so the catch
		// falls back to the normal accept/cancel mode.
		try {
			mHasToLoad = extras.getBoolean("load");
		} catch (Throwable t) {
			mHasToLoad = false;
		}

		Button backButton = (Button) findViewById(R.id.screen_complete_terms_menu_back_button);
		backButton.setOnClickListener(buttonHandler);

		mMenuOpenAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_open);
		mMenuCloseAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_close);

		mAcceptMenuButton.setOnClickListener(buttonHandler);
		mCancelMenuButton.setOnClickListener(buttonHandler);
		mAcceptButton.setOnClickListener(buttonHandler);
		mCancelButton.setOnClickListener(buttonHandler);

		mWebView.getSettings().setJavaScriptEnabled(true);
		android.webkit.WebViewClient webViewClient = new android.webkit.WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Web links open externally, mailto links open the mail composer
				if (url.contains("http://") || url.contains("https://") || url.contains("www.")) {
					Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
					startActivity(viewIntent);
					return true;
				} else if (url.contains("mailto:")) {

					// Drops the seven characters of "mailto:" on the assumption that the scheme
					// starts the URL, so any query part stays inside the address string.
					String mail = url.substring("mailto:".length());
					String mOsVersion = "";
					try {
						// The app's versionName; it stays empty if the lookup throws.
						mOsVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					} catch (Throwable t) {
					}

					String mDeviceBrand = "";
					try {
						Field f;
						// MANUFACTURER is read by reflection, so any failure just leaves the brand
						// empty and the mail is still composed.
						f = Build.class.getField("MANUFACTURER");
						f.setAccessible(true);
						mDeviceBrand = String.valueOf(f.get(Build.class));
					} catch (Throwable e) {
					}
					String mDeviceModel = Build.MODEL.toLowerCase();
					// The body starts with two blank lines, then the brand, the lowercased model,
					// the OS release, the app name and the app version.
					String body = "\n \n" + " sent from " + mDeviceBrand + " " + mDeviceModel + " " + Build.VERSION.RELEASE + "\n from " + getResources().getString(R.string.app_name) + " " + mOsVersion;
					SdkUtils.sendEmail(ScreenTermsAndConditions.this, new String[] { mail }, getResources().getString(R.string.help_page_body_subject), body);
				} else {
					view.loadUrl(url);
				}

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		};

		mWebView.setWebViewClient(webViewClient);
		// Uses the locale's language code only, ignoring the country, so both de_DE and de_AT ask
		// for the same "de" file.
		String urlToLoad = URL_TERMS_AND_CONDITIONS + getResources().getConfiguration().locale.getLanguage() + ".html";
		try {
			String desiredFile = urlToLoad.replace("file:///android_asset/", "");
			boolean bFileExists = false;
			// Lists only the assets root and matches case-insensitively. If nothing matches or the
			// listing throws, the English page is used instead.
			String[] assets = getAssets().list("");
			for (String assetName : assets) {
				if (assetName.compareToIgnoreCase(desiredFile) == 0) {
					bFileExists = true;
					break;
				}
			}

			if (bFileExists == false)
				urlToLoad = URL_TERMS_AND_CONDITIONS + "en.html";
		} catch (Exception e) {
			urlToLoad = URL_TERMS_AND_CONDITIONS + "en.html";
		}

		mWebView.loadUrl(urlToLoad);

		// View-only mode opens the full terms immediately. Normal mode shows the menu layout with
		// accept and cancel, and the full terms stay hidden until "view all" is pressed or a
		// restore reopens them.
		if (mHasToLoad) {
			mRelativeLayoutCompleteTerms.setVisibility(View.VISIBLE);
			mAcceptMenuButton.setVisibility(View.GONE);
			mCancelMenuButton.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			findViewById(R.id.complete_term_conditions_menu_layout).setVisibility(View.GONE);
		} else {
			mAcceptMenuButton.setVisibility(View.VISIBLE);
			mCancelMenuButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			findViewById(R.id.complete_term_conditions_menu_layout).setVisibility(View.VISIBLE);
		}

		// Non-null only when the previous instance had the full terms open, so the panel reopens
		// after a configuration change.
		final Object data = getLastNonConfigurationInstance();
		if (data != null) {
			mRelativeLayoutCompleteTerms.setVisibility(View.VISIBLE);
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Returns a marker only while the full terms are visible. Null tells the next instance to
		// keep the visibility chosen in onCreate.
		return mRelativeLayoutCompleteTerms.getVisibility() == View.VISIBLE ? Boolean.valueOf(true) : null;
	}

	/**
	 * One listener serves every button. The accept buttons in the summary and in the menu act the
	 * same, and so do the two cancel buttons.
	 */
	private View.OnClickListener buttonHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.screen_terms_view_all:
				AppConfig.sendCapptainEvent("screen_terms_view_all_button");
				mRelativeLayoutCompleteTerms.setVisibility(View.VISIBLE);
				break;

			case R.id.screen_terms_accept_button:
			case R.id.screen_complete_terms_accept_button:
				AppConfig.sendCapptainEvent("screen_terms_accept_button");
				Log.e("ralvenia", "first launch ?" + ApplicationDataHolder.Instance_2().getParameters().isFirstLaunch());
				// The flag is cleared before ScreenProfile starts with "load" false, and finish()
				// removes this screen so Back cannot return to it.
				ApplicationDataHolder.Instance_2().getParameters().setFirstLaunch(false);
				Intent intent = new Intent(ScreenTermsAndConditions.this, ScreenProfile.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("load", false);
				startActivity(intent);
				finish();
				break;

			case R.id.screen_terms_cancel_button:
			case R.id.screen_complete_terms_cancel_button:
				AppConfig.sendCapptainEvent("screen_terms_cancel_button");
				// Cancelling terminates the whole process rather than just this activity.
				System.exit(0);
				break;

			case R.id.screen_complete_terms_menu_back_button:
				AppConfig.sendCapptainEvent("screen_terms_menu_back_button");
				// This button is shown only in view-only mode and returns RESULT_OK to the caller.
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// True means the key is consumed, and only keys not handled below reach the superclass.
		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is handled in this order: collapse the full terms (menu closed, normal mode),
			// otherwise close an open menu, otherwise finish with RESULT_OK. In view-only mode
			// Back therefore finishes unless the menu is open.
			if ((mRelativeLayoutCompleteTerms.getVisibility() == View.VISIBLE) && (mMenuRelativeLayout.getVisibility() != View.VISIBLE) && (mHasToLoad == false)) {
				AppConfig.sendCapptainEvent("screen_terms_physical_back_button_hide_complete_terms");
				mRelativeLayoutCompleteTerms.setVisibility(View.GONE);
			} else {
				if (mMenuRelativeLayout.getVisibility() == View.VISIBLE) {
					AppConfig.sendCapptainEvent("screen_terms_physical_back_button_menu_close");
					openOrCloseMenu();
				} else {
					AppConfig.sendCapptainEvent("screen_terms_physical_back_button_quit");
					setResult(RESULT_OK);
					finish();
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key toggles the menu only while the full terms are showing and is ignored
			// otherwise.
			if (mRelativeLayoutCompleteTerms.getVisibility() == View.VISIBLE) {
				AppConfig.sendCapptainEvent("screen_terms_physical_menu_button");
				openOrCloseMenu();
			}
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_EXPLORER) {
			// The focus, camera and explorer keys are swallowed so they do nothing on this screen.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void openOrCloseMenu() {
		// Opens only when the menu is gone and the full terms are visible, and every other state
		// closes it. In normal mode, opening also makes the summary's accept and cancel buttons
		// visible.
		if ((mMenuRelativeLayout.getVisibility() == View.GONE) && (mRelativeLayoutCompleteTerms.getVisibility() == View.VISIBLE)) {
			if (mHasToLoad == false) {
				mAcceptButton.setVisibility(View.VISIBLE);
				mCancelButton.setVisibility(View.VISIBLE);
			}
			mMenuRelativeLayout.setVisibility(View.VISIBLE);
			mMenuRelativeLayout.startAnimation(mMenuOpenAnimation);
		} else {
			mMenuRelativeLayout.startAnimation(mMenuCloseAnimation);
			mMenuRelativeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Visibility already restored, for example from the retained object, takes precedence over
		// the stored preference.
		if (mRelativeLayoutCompleteTerms.getVisibility() == View.VISIBLE) {
			return;
		}
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ScreenTermsAndConditions.this);
		// Reads the value written by onPause, so the full terms reopen if they were visible when
		// the screen last paused.
		boolean completeConditionsDidplayed = settings.getBoolean("completeConditionsDisplayed", false);

		if (completeConditionsDidplayed) {
			mRelativeLayoutCompleteTerms.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Writes true or false on every pause, so the next onResume always sees the latest state.
		if (mRelativeLayoutCompleteTerms.getVisibility() == View.VISIBLE) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("completeConditionsDisplayed", true);
			SharedPreferencesUtils.apply(editor);
		} else {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("completeConditionsDisplayed", false);
			SharedPreferencesUtils.apply(editor);
		}
	}
}
