/*
 * Shows a note's text, taken from the launching intent's "content" extra, in an editable field and
 * forces the soft keyboard open on start. A slide-in panel with a back button is toggled by the
 * hardware menu key. The back key closes that panel if it is showing and otherwise quits. Each
 * action sends a named analytics event.
 */
package com.garvofen.one.screen;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.garvofen.att.codescanner.R;
import com.garvofen.switcher.ActivityBase;
import com.garvofen.switcher.AppConfig;

public class ScreenNote extends ActivityBase {

	//-------------------------------------------------------------------------------------------------------------------
	// constant, variable, annonymous class
	//-------------------------------------------------------------------------------------------------------------------
	private static String 		mContent = null;
    private EditText	  		mNameEditText;
    private RelativeLayout backgroundRelative;
    private RelativeLayout mMenuButtonsRelativeLayout;
    private Animation mMenuOpenAnimation;
	private Animation mMenuCloseAnimation;
	
	
	//-------------------------------------------------------------------------------------------------------------------
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Clearing the background first makes the platform drop the old drawable before the same
    	// resource is loaded again for the new configuration.
    	backgroundRelative.setBackgroundResource(0);      		       
    	backgroundRelative.setBackgroundResource(R.drawable.background);
    }
	
	//-------------------------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(final Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
			
		// Requested before setContentView, which is required for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		final Intent intent = getIntent();
		// mContent is static, so it holds the text of the last note opened across all instances;
		// the intent must carry extras with "content", because a null getExtras() throws here.
		mContent=intent.getExtras().getString("content");

		setContentView(R.layout.screen_note);
			
		backgroundRelative = (RelativeLayout) findViewById(R.id.screen_note_background_refresh);
		mMenuButtonsRelativeLayout = (RelativeLayout) findViewById(R.id.screen_note_menu_relativelayout);
		
    	mNameEditText = (EditText) findViewById(R.id.screen_note_body_note_edittext);  	
    	mNameEditText.setText(mContent);
    	// Focus is taken before the keyboard is forced open so that typed text goes into this
    	// field.
    	mNameEditText.requestFocus();
    	
    	final InputMethodManager  imm = (InputMethodManager ) getSystemService(Context.INPUT_METHOD_SERVICE);
    	// Toggling with SHOW_FORCED and then calling showSoftInput forces the keyboard to show
    	// even without a touch on the field.
    	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    	imm.showSoftInput(mNameEditText, InputMethodManager.SHOW_FORCED);
    	
    	mMenuOpenAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_open);
		mMenuCloseAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_close);
		
		final Button backButton= (Button) this.findViewById(R.id.screen_note_menu_back_button);
    	
    	backButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(final View v) {
    			AppConfig.sendCapptainEvent("screen_note_menu_back_button_quit");
    			finish();
    		}
    	});
    		
	}

	//-------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Never changed, so every key, handled or not, returns false and none is passed to super.
		boolean result= false;
		
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
	               
			// Back quits only while the panel is GONE; otherwise it just closes the panel.
			if (mMenuButtonsRelativeLayout.getVisibility() == View.GONE) {  	
		  		AppConfig.sendCapptainEvent("screen_note_physical_back_button_quit");
				finish();
			}else {
				AppConfig.sendCapptainEvent("screen_note_physical_back_button_close_menu");
				openOrCloseMenu();	
			}
			
		} else if((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) {
			AppConfig.sendCapptainEvent("screen_note_physical_menu_button");
	            openOrCloseMenu();				
		}
		return result;
	}
	
	//-------------------------------------------------------------------------------------------------------------------
	private void openOrCloseMenu() {
		
		// GONE opens the panel with its animation; any other state starts the close animation and
		// hides the panel at once.
		if(mMenuButtonsRelativeLayout.getVisibility()==View.GONE){
			
			mMenuButtonsRelativeLayout.setVisibility(View.VISIBLE);
			mMenuButtonsRelativeLayout.startAnimation(mMenuOpenAnimation);
			
		}else{
			
			mMenuButtonsRelativeLayout.startAnimation(mMenuCloseAnimation);
			mMenuButtonsRelativeLayout.setVisibility(View.GONE);	
		}
	}	
	

}
