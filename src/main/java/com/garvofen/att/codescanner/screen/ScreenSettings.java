package com.garvofen.att.codescanner.screen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.garvofen.att.codescanner.DatabaseProvider;
import com.garvofen.att.codescanner.DatabaseManager;
import com.garvofen.att.codescanner.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
	This screen is used to change settings of the application.
*/
public class ScreenSettings extends Activity {
	/** The background view. */
	private View rootView;
	
	/** The views of the menu layout */
	private RelativeLayout menuLayout;
	Context appContext;
	
	/* Menu show and hide animations */
	private Animation menuShowAnimation;
	private Animation menuHideAnimation;
	
	/* The device vibrator */
	private Vibrator vibrator;
	
	/**
	 * The menu back button click listener. 
	*/
	private View.OnClickListener backClickListener = new FinishOnClickListener(this);
	
	/**
	 * The settings check boxes listener. 
	*/
	private CompoundButton.OnCheckedChangeListener checkChangeListener = new SettingsCheckedChangeListener(this);
	
	/**
     * Toggle the menu hide and show state.
     * This function toggles the menu view between hide and show states.
     */
	private void toggleMenu() {
		if (menuLayout.getVisibility() == View.GONE) {
			menuLayout.setVisibility(View.VISIBLE);
			menuLayout.startAnimation(menuShowAnimation);
		}
		else {
			// The hide animation starts before the view is set to GONE.
			menuLayout.startAnimation(menuHideAnimation);
			menuLayout.setVisibility(View.GONE);
		}
	}
		
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		/* Restore the background for auto resizing */
		super.onConfigurationChanged(newConfig);
		// Clearing first is needed because setting the same background resource again is ignored,
		// so the drawable would not be reapplied at the new size.
		rootView.setBackgroundResource(0);
		rootView.setBackgroundResource(R.drawable.background);
		return;
	}
	
	/**
     * Build and show the screen content.
     * This function is called by the operating system each time the activity is displayed.
     * All the code used to build the screen is located in this function, giving quick and easy access
     * to find an element and its behavior.
     */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    /* Set the full screen mode. */
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        this.appContext = getApplicationContext();
        
        /* Set the content from the XML settings screen */
        setContentView(R.layout.screen_settings);
        
        rootView = findViewById(R.id.screen_settings_background_refresh);
        
        /*
         * Check if the device can vibrate.
         * The check is done through reflection from API level 10.
         */
    	int OSVersion = Integer.valueOf(Build.VERSION.SDK);
    	
    	try {
    		Field fieldVersion;
			fieldVersion = Build.VERSION.class.getField("SDK_INT");
			fieldVersion.setAccessible(true);
			OSVersion = fieldVersion.getInt(Build.VERSION.class);
		} 
    	/* Keep the SDK string value if SDK_INT is not available */
    	catch (Exception ignored) {}
        
        if (OSVersion >= 10) {
        	vibrator = (Vibrator)appContext.getSystemService(Context.VIBRATOR_SERVICE);
        	
        	try {
        		// hasVibrator is looked up through reflection. If the lookup or the call throws,
        		// the trace is printed and the vibrate entry stays visible.
        		Method methodVersion = vibrator.getClass().getMethod("hasVibrator");
				boolean isVibrationSupported = (Boolean)methodVersion.invoke(vibrator);
				
				/*
				 * If the device doesn't have a vibrator, hide the vibration menu entry.
				 */
				if (isVibrationSupported == false)
					((RelativeLayout)findViewById(R.id.screen_settings_vibrate_relativelayout)).setVisibility(View.GONE);
			} 
        	catch (Exception exception) {
				exception.printStackTrace();
			}
        }
        
        final DatabaseManager databaseManager = DatabaseProvider.getDatabaseManager(appContext);
        
        /* Get the settings */
        Cursor parameters = databaseManager.getParameters();
        // Only the first parameters row is read.
        parameters.moveToFirst();
        
        /* Sound */
        CheckBox checkBox = (CheckBox)findViewById(R.id.screen_settings_sound_checkbox);
        // The listener is attached before setChecked, so every load below that changes a box state
        // also calls the listener.
        checkBox.setOnCheckedChangeListener(checkChangeListener);
        // Only 1 counts as enabled. Any other stored value unchecks the box.
        if (parameters.getInt(parameters.getColumnIndex("sound")) == 1)
        	checkBox.setChecked(true);
        else
        	checkBox.setChecked(false);
        
        /* Vibrate */
        checkBox = (CheckBox)findViewById(R.id.screen_settings_vibrate_checkbox);
        checkBox.setOnCheckedChangeListener(checkChangeListener);
        if (parameters.getInt(parameters.getColumnIndex("vibration")) == 1)
        	checkBox.setChecked(true);
        else
        	checkBox.setChecked(false);
        
        /* Location */
        checkBox = (CheckBox)findViewById(R.id.screen_settings_location_checkbox);
        checkBox.setOnCheckedChangeListener(checkChangeListener);
        if (parameters.getInt(parameters.getColumnIndex("geolocalisation")) == 1)
        	checkBox.setChecked(true);
        else
        	checkBox.setChecked(false);
        
        /* Web confirmation */
        checkBox = (CheckBox)findViewById(R.id.screen_settings_web_confirm_checkbox);
        checkBox.setOnCheckedChangeListener(checkChangeListener);
        if (parameters.getInt(parameters.getColumnIndex("web_confirmation")) == 1)
        	checkBox.setChecked(true);
        else
        	checkBox.setChecked(false);
        
        /* vCard confirmation */
        checkBox = (CheckBox)findViewById(R.id.screen_settings_vcard_confirm_checkbox);
        checkBox.setOnCheckedChangeListener(checkChangeListener);
        if (parameters.getInt(parameters.getColumnIndex("vcard_confirmation")) == 1)
        	checkBox.setChecked(true);
        else
        	checkBox.setChecked(false);       
        
        parameters.close();
        // Release happens only after the cursor is closed.
        DatabaseManager.release();
        
        /* Attach the menu */
        menuLayout = (RelativeLayout)findViewById(R.id.screen_settings_menu_relativelayout);
        
        /* Initialize the menu show and hide animation */
        int menuHeight = getResources().getDrawable(R.drawable.menu_back).getMinimumHeight();
        menuShowAnimation = (Animation)new TranslateAnimation(0, 0, menuHeight, 0);
        menuShowAnimation.setDuration(250);
        
        menuHideAnimation = (Animation)new TranslateAnimation(0, 0, 0, menuHeight);
        menuHideAnimation.setDuration(250);
        
        /* Set the back button event listener */
        Button backButton = (Button)findViewById(R.id.screen_settings_menu_back_button);
        backButton.setOnClickListener(backClickListener);
    }
	
	/**
     * Handle the hardware keys.
     * This function configure each hardware key depending on screen state.
     * 
     * @param keyCode The ID of the key pressed. See the documentation for available constants.
     * @param event
     * 
     * @return Always "false".
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				/*
				 * If menu isn't visible then finish the activity.
				 * If the menu is visible, the back key will hide menu instead.
				 */
				if (menuLayout.getVisibility() == View.GONE)
					finish();
				else
					toggleMenu();
				break;
			case KeyEvent.KEYCODE_MENU:
				/* Toggle the menu. */
				toggleMenu();
				break;
		}
		// False is returned even for the back and menu keys handled above. Other keys are not
		// passed to the superclass.
		return(false);
	}
}
