/*
 * Full-screen activity that shows a bundled HTML help page chosen from the device locale, and
 * turns taps on its links into app actions. onCreate builds two candidate asset paths from the
 * language and country, and checks them against the assets in html. It falls back to the English
 * page when neither file is present or the listing fails. A WebViewClient sends link taps to the
 * terms screen, the browser, an email composer or the WebView itself, and writes the app version
 * into the page after each load. The back and menu keys toggle a menu layout through
 * openOrCloseMenu, or close the activity when the menu is hidden.
 */
package com.garvofen.one.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ralvenia.sdk.utils.SdkUtils;
import com.garvofen.att.codescanner.R;
import com.garvofen.switcher.ActivityBase;
import com.garvofen.switcher.AppConfig;

import java.lang.reflect.Field;
import java.util.Locale;

public class ScreenHelp extends ActivityBase
{
	private WebView mWebView;

	private RelativeLayout mMenuButtonsRelativeLayout;

	private Animation mMenuOpenAnimation;
	private Animation mMenuCloseAnimation;
	
	/**
	 * Static, so every instance shares both fields; onCreate resets them before use, and
	 * onReceivedError overwrites urlToLoad with the English page.
	 */
	private static String urlToLoad = "";
	private static String urlToLoad2 = "";
	/**
	 * Prefix that is joined with a locale part and .html; the text after html/ is also the asset
	 * file name that onCreate checks.
	 */
	private static final String HELP_URL = "file:///android_asset/html/help_";
	private Locale locale;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		locale = this.getResources().getConfiguration().locale;
		
		setContentView(R.layout.screen_help_list);

		mWebView = (WebView) findViewById(R.id.screen_help_webview);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); 

		// Prefer help_<language>.html, then help_<language>-r<country>.html, else English
		urlToLoad = HELP_URL + locale.getLanguage() + ".html";
		// Example: for language fr and country CA this gives help_fr-rCA.html, while urlToLoad is
		// help_fr.html.
		urlToLoad2 = HELP_URL+ locale.getLanguage() + "-r" + locale.getCountry() + ".html";
		
		try
		{

			// Strips the asset URL prefix so the name can be compared with the bare file names
			// returned by getAssets().list("html").
			String desiredFile = urlToLoad.replace("file:///android_asset/html/", "");
			String[] files = getAssets().list("html");
			boolean bFileExists = false;
			String desiredFile2 = urlToLoad2.replace("file:///android_asset/html/", "");
			boolean bFileExists2 = false;
			// Names are compared ignoring case. The loop stops at the first match of either name,
			// so if help_fr-rCA.html is listed before help_fr.html, only bFileExists2 is set and
			// the country file is loaded.
			for (String fileName : files) 
			{
				if (fileName.compareToIgnoreCase(desiredFile) == 0)
				{
					bFileExists = true;
					break;
				}
				if(fileName.compareToIgnoreCase(desiredFile2) == 0)
				{
					bFileExists2 = true;
					break;
				}
			}
			if(!bFileExists)
			{
				if(!bFileExists2)
					urlToLoad = HELP_URL + "en.html";
				else
					urlToLoad = urlToLoad2;
			}
		} 
		catch (Exception e)
		{
			// Any exception while listing the assets falls back to the English page.
			urlToLoad = HELP_URL + "en.html";
		}
		
		mWebView.loadUrl(urlToLoad);
		// JavaScript is needed for the javascript: URL that onPageFinished injects.
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		
		 WebViewClient webViewClient = new WebViewClient(){
			
		        public void onPageStarted(WebView view, String url, android.graphics.Bitmap facIcon)
		        {
		        }
		        
		        // On a load error the page is replaced by the English help file, reusing the
		        // shared urlToLoad field.
		        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		        {
		        	super.onReceivedError(view, errorCode, description, failingUrl);
		        	urlToLoad = "";
		        	urlToLoad = HELP_URL + "en.html";

		        	mWebView.loadUrl(urlToLoad);
		        }


				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					
					if(url.startsWith("file:///"))
					{
						Intent intent = new Intent(ScreenHelp.this, ScreenTermsAndConditions.class);
						intent.putExtra("load", true);
						startActivity(intent);
					}
					else if(url.contains("http://") || url.contains("https://") || url.contains("www."))
					{
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				        startActivity(myIntent);
					}
					else if(!url.contains("mailto:" + getResources().getString(R.string.help_page_body_mail)))
						view.loadUrl(url);
					else
					{
						String mOsVersion = "";
						try 
						{
							// Despite the name, this holds the app's versionName; if the lookup
							// throws, it stays empty.
							mOsVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
						}
						catch (Throwable e) 
						{
						} 
						
						String mDeviceBrand = "";
						try {
							// MANUFACTURER is read by reflection, and any failure leaves the brand
							// empty.
							Field field = Build.class.getField("MANUFACTURER");
							field.setAccessible(true);
							mDeviceBrand = "" + field.get(Build.class);
						} catch (Throwable e) {
						} 
	
						String mDeviceModel = android.os.Build.MODEL.toLowerCase();
						
						// The body starts with two blank lines, then reads for example "sent from
						// <brand> <lowercased model> <release>" and "from <app name> <version>".
						String body = "\n \n sent from " +
								    		 mDeviceBrand + " " + 
								    		 mDeviceModel + " " +
								    		 android.os.Build.VERSION.RELEASE + "\n from " +
								    		 getResources().getString(R.string.app_name) + " " +
								    		 mOsVersion;
						
						SdkUtils.sendEmail(ScreenHelp.this, new String[] { getResources().getString(R.string.help_page_body_mail)}, 
								getResources().getString(R.string.help_page_body_subject), body);
					}
						
					
					return true;
				}
				
				@Override
				public void onPageFinished(WebView view, String url)
				{
					// "s" is what the page shows when the version lookup fails.
					String app_ver = "s";
					 final Context lContext = ScreenHelp.this;
					 try
					 {
					     app_ver = lContext.getPackageManager().getPackageInfo(lContext.getPackageName(), 0).versionName;
					  }
					 catch (Throwable e) 
					 {
					 }
					
					 // Writes the version string into the page element whose id is versionNumber.
					 view.loadUrl("javascript:(function() { document.getElementById('versionNumber').innerHTML  = '" + app_ver + "'})()");
				}
		 };
		 mWebView.setWebViewClient(webViewClient);

		mMenuButtonsRelativeLayout = (RelativeLayout) findViewById(R.id.screen_help_menu_relativelayout);
		mMenuOpenAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_open);
		mMenuCloseAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_close);

		Button backButton = (Button) findViewById(R.id.screen_help_menu_back_button);
		backButton.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{
					// Capptain Log
					AppConfig.sendCapptainEvent("screen_help_menu_back_button");
					finish();
				}
			});
	}


	/**
	 * Back with the menu hidden finishes the activity, back with the menu showing hides it, and
	 * menu toggles it. Repeated key events are ignored, and false is returned for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if(mMenuButtonsRelativeLayout.getVisibility() == View.GONE)
			{
				// Capptain Log
				AppConfig.sendCapptainEvent("screen_help_physical_back_button_quit");
				finish();
			}
				
			else
			{
				// Capptain Log
				AppConfig.sendCapptainEvent("screen_help_physical_back_button_close_menu");
				openOrCloseMenu();
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0)
		{
			// Capptain Log
			AppConfig.sendCapptainEvent("screen_help_physical_menu_button");
			openOrCloseMenu();
		}

		return false;
	}
	
	/**
	 * Uses the layout's visibility as the open state: GONE means closed, and anything else counts
	 * as open.
	 */
	private void openOrCloseMenu()
	{
		if (mMenuButtonsRelativeLayout.getVisibility() == View.GONE)
		{
			mMenuButtonsRelativeLayout.setVisibility(View.VISIBLE);
			mMenuButtonsRelativeLayout.startAnimation(mMenuOpenAnimation);
		}
		else
		{
			mMenuButtonsRelativeLayout.startAnimation(mMenuCloseAnimation);
			mMenuButtonsRelativeLayout.setVisibility(View.GONE);
		}
	}
}
