/*
 * Shows a full-screen page that connects to a Wi-Fi network whose SSID and password come from the
 * intent, and logs each step of the attempt as a row of text. onCreate builds a callback first,
 * then lays out the screen, and passes the callback to WifiUtils.connectToWifiSpot as its last
 * step, so the content layout field is already set before any callback adds rows. On success it
 * opens a web page through SdkUtils.prepare_web. The back and menu keys share openOrCloseMenu,
 * whose only state is the menu layout's visibility.
 */
package com.garvofen.one.screen;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvenia.sdk.utils.SdkUtils;
import com.ralvenia.sdk.utils.WifiUtils;
import com.garvofen.att.codescanner.R;
import com.garvofen.switcher.ActivityBase;
import com.garvofen.switcher.AppConfig;

public class ScreenWifi extends ActivityBase {
	
	public static String EXTRA_SSID = "screen_wifi_ssid";
	public static String EXTRA_PASSWORD = "screen_wifi_password";
	
	private RelativeLayout backgroundRelative;
	private LinearLayout mLinearContentLayout;
	
	private RelativeLayout mMenuButtonsRelativeLayout;
	private Animation mMenuOpenAnimation;
	private Animation mMenuCloseAnimation;
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Reload the background
		backgroundRelative.setBackgroundResource(0);
		// Comes after clearing the background to 0, so the drawable is set afresh for the new
		// configuration rather than left as the same id.
		backgroundRelative.setBackgroundResource(R.drawable.background);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why these two calls
		// come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Get the ssid and password from the Intent
		String ssid = null;
		String password = null;

		// Without extras both values stay null and are passed on as null; a failed read is ignored
		// the same way.
		if (getIntent().getExtras() != null) {
			try {			
				ssid = getIntent().getExtras().getString(EXTRA_SSID);
				password = getIntent().getExtras().getString(EXTRA_PASSWORD);
			} catch (Throwable th) { }
		}
		
		final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Each callback inflates a fresh row_list_wifi row, sets its text and appends it, so the
		// screen shows the attempt as a growing log; onNumberOfTrialsExceed adds nothing.
		WifiUtils.WifiCallback wifiCallBack = new WifiUtils.WifiCallback() {
			
			@Override
			public void onSucessScanning() {				

				LinearLayout convertView =  (LinearLayout) inflater.inflate(R.layout.row_list_wifi, null);
				TextView textView = (TextView) convertView.findViewById(R.id.row_wifi_indicator);
				textView.setText("connected ! will now launch google website");
				mLinearContentLayout.addView(convertView);
				
				// Any failure to build or start the web intent is swallowed, leaving the success
				// row on screen.
				try {
					startActivity(SdkUtils.prepare_web(ScreenWifi.this,"http://www.google.fr"));		
				} catch (Throwable th) { }	
				
				
			}
			
			@Override
			public void onStartScanning() {

				LinearLayout convertView =  (LinearLayout) inflater.inflate(R.layout.row_list_wifi, null);
				TextView textView = (TextView) convertView.findViewById(R.id.row_wifi_indicator);
				textView.setText("Start Scanning ! ");
				mLinearContentLayout.addView(convertView);
				
			}
			
			@Override
			public void onNumberOfTrialsExceed() {
			}
			
			@Override
			public void onNetWorkDetected(ScanResult scanResult) {
				LinearLayout convertView =  (LinearLayout) inflater.inflate(R.layout.row_list_wifi, null);
				TextView textView = (TextView) convertView.findViewById(R.id.row_wifi_indicator);
				textView.setText("network detected : "+scanResult.SSID);
				mLinearContentLayout.addView(convertView);				
				
			}
			
			@Override
			public void onFailedScanning() {
				LinearLayout convertView =  (LinearLayout) inflater.inflate(R.layout.row_list_wifi, null);
				TextView textView = (TextView) convertView.findViewById(R.id.row_wifi_indicator);
				textView.setText("Failed Scanning ! ");
				mLinearContentLayout.addView(convertView);	
			}
			
			@Override
			public int getNumberOfTrials() {
				// Gives a trial count of 3 each time it is asked.
				return 3;
			}			
		
		};
		
		setContentView(R.layout.screen_wifi);
		
		backgroundRelative = (RelativeLayout) findViewById(R.id.screen_wifi_background_refresh);
		mLinearContentLayout = (LinearLayout) findViewById(R.id.screen_wifi_content);
		
		
		// Menu animation
		mMenuButtonsRelativeLayout = (RelativeLayout) findViewById(R.id.screen_wifi_menu_relativelayout);
		mMenuOpenAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_open);
		mMenuCloseAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_close);
		
		Button backButton = (Button) findViewById(R.id.screen_wifi_menu_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppConfig.sendCapptainEvent("screen_wifi_menu_back_button_quit");
				// The menu's button quits the screen at once, unlike the hardware back key, which
				// first closes an open menu.
				ScreenWifi.this.finish();
			}
		});
		
		WifiUtils.connectToWifiSpot( this, ssid, password, wifiCallBack);
		
	}
	
	
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

        	// Back closes an open menu and quits only when the menu is already hidden.
        	if (this.mMenuButtonsRelativeLayout.getVisibility() == RelativeLayout.GONE) {
        		AppConfig.sendCapptainEvent("screen_wifi_physical_back_button_quit");
        		this.finish();
        	} else {
        		AppConfig.sendCapptainEvent("screen_wifi_physical_back_button_close_menu");
        		this.openOrCloseMenu();
        	}
        } else if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) {
    		AppConfig.sendCapptainEvent("screen_wifi_physical_menu_button");
        	this.openOrCloseMenu();
        }
        
        // Returns false for every key, and super.onKeyDown is never called.
        return false;
    }	
	
    private void openOrCloseMenu() {
    	// When closing, the close animation starts before the layout is set to GONE.
    	if(this.mMenuButtonsRelativeLayout.getVisibility() == RelativeLayout.GONE) {
    		this.mMenuButtonsRelativeLayout.setVisibility(RelativeLayout.VISIBLE);	
    		this.mMenuButtonsRelativeLayout.startAnimation(this.mMenuOpenAnimation);		
		} else {
			this.mMenuButtonsRelativeLayout.startAnimation(this.mMenuCloseAnimation);
			this.mMenuButtonsRelativeLayout.setVisibility(RelativeLayout.GONE);
		}
	}
    
}
