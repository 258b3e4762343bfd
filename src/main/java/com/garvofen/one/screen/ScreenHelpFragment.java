/*
 * Fragment form of the help screen: it shows the single bundled help.html with no locale choice,
 * and handles its links with the same rules as the activity. onCreateView inflates the shared
 * layout and stores the host activity in fa for later callbacks. It then sets up the WebView and
 * its client, and wires the back button to pop the back stack. Load errors go to the default
 * handling with no fallback page. The menu layout and animations are looked up, but no code here
 * opens or closes the menu.
 */
package com.garvofen.one.screen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ralvenia.sdk.utils.SdkUtils;
import com.garvofen.att.codescanner.R;

import java.lang.reflect.Field;

public class ScreenHelpFragment extends Fragment
{
	private WebView mWebView;
    private RelativeLayout ll;
	private RelativeLayout mMenuButtonsRelativeLayout;

	private Animation mMenuOpenAnimation;
	private Animation mMenuCloseAnimation;

	private static final String HELP_URL = "file:///android_asset/help.html";
	
	private FragmentActivity fa;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Kept so the WebView callbacks and the back button can reach the host activity after
		// onCreateView returns.
		fa = super.getActivity();
		
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		ll = (RelativeLayout) inflater.inflate(R.layout.screen_help_list, container, false);

		mWebView = (WebView) ll.findViewById(R.id.screen_help_webview);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); 
		
		mWebView.loadUrl(HELP_URL);
		// Needed for the javascript: URL that onPageFinished runs to fill in the version.
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		
		 WebViewClient webViewClient = new WebViewClient(){
			
		        public void onPageStarted(WebView view, String url, android.graphics.Bitmap facIcon)
		        {
		        }
		        
		        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		        {
		        	super.onReceivedError(view, errorCode, description, failingUrl);
		        }


				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					
					if(url.startsWith("file:///"))
					{
						Intent intent = new Intent(fa, ScreenTermsAndConditions.class);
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
							// Holds the app's versionName; if the lookup throws, it stays empty.
							mOsVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
						}
						catch (Throwable e) 
						{
						} 
						
						String mDeviceBrand = "";
						try {
							Field field = Build.class.getField("MANUFACTURER");
							field.setAccessible(true);
							mDeviceBrand = "" + field.get(Build.class);
						} catch (Throwable e) {
						} 
	
						String mDeviceModel = android.os.Build.MODEL.toLowerCase();
						
						// Device brand, lowercased model, OS release, app name and version are
						// appended after two blank lines.
						String body = "\n \n sent from " +
								    		 mDeviceBrand + " " + 
								    		 mDeviceModel + " " +
								    		 android.os.Build.VERSION.RELEASE + "\n from " +
								    		 getResources().getString(R.string.app_name) + " " +
								    		 mOsVersion;
						
						SdkUtils.sendEmail(fa, new String[] { getResources().getString(R.string.help_page_body_mail)}, 
								getResources().getString(R.string.help_page_body_subject), body);
					}
						
					
					return true;
				}
				
				@Override
				public void onPageFinished(WebView view, String url)
				{
					 String app_ver = "s";
					 final Context lContext = fa;
					 try
					 {
					     // If this lookup throws, app_ver keeps "s", which the page then shows.
					     app_ver = lContext.getPackageManager().getPackageInfo(lContext.getPackageName(), 0).versionName;
					  }
					 catch (Throwable e) 
					 {
					 }
					
					 view.loadUrl("javascript:(function() { document.getElementById('versionNumber').innerHTML  = '" + app_ver + "'})()");
				}
		 };
		 mWebView.setWebViewClient(webViewClient);

		mMenuButtonsRelativeLayout = (RelativeLayout) ll.findViewById(R.id.screen_help_menu_relativelayout);
		mMenuOpenAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.menu_open);
		mMenuCloseAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.menu_open);

		Button backButton = (Button) ll.findViewById(R.id.screen_help_menu_back_button);
		backButton.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{
					// Pops the top entry of the back stack of fa's fragment manager.
					fa.getSupportFragmentManager().popBackStack();
				}
			});
		 
		return ll;
	}

}
