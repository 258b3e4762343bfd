/*
 * Shows the text from the intent extra "content" in an editable field and forces the soft keyboard
 * open on it. A slide-up menu, toggled by MENU and closed by BACK, holds a back button handled by
 * NoteCloseClickListener. BACK with the menu closed finishes the activity.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.garvofen.att.codescanner.R;

public class ScreenNote extends Activity {
	
	private EditText bodyEditText;
	private View backgroundView;
    private RelativeLayout menuLayout;
	private String content;
	private Animation slideIn;
	private Animation slideOut;
	private Context context;
	//animations
	private final int  animationDuration = 250;

	/**
	 * To show the menu it is made visible before sliding in. To hide it, the slide-out starts and
	 * the view is set GONE at once.
	 */
	private void toggleMenu(){
		if (menuLayout.getVisibility() == View.GONE){
			menuLayout.setVisibility(View.VISIBLE);
			menuLayout.startAnimation(this.slideIn);
		} else {
			menuLayout.startAnimation(slideOut);
			menuLayout.setVisibility(View.GONE);
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clearing and then setting the resource reloads the background after a configuration
        // change.
        backgroundView.setBackgroundResource(0);
        backgroundView.setBackgroundResource(R.drawable.background);
    }
    
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//get the result extra
		content = this.getIntent().getExtras().getString("content");

		final Context appContext = this.getApplicationContext();
		context = appContext;
		
		this.setContentView(R.layout.screen_note);

		backgroundView = this.findViewById(R.id.screen_note_background_refresh);
		
		menuLayout = (RelativeLayout) this.findViewById(R.id.screen_note_menu_relativelayout);

		//set the textView
		bodyEditText = (EditText) findViewById(R.id.screen_note_body_note_edittext);
		bodyEditText.setText(content);
		// The field takes focus first so that the forced keyboard request applies to it.
		bodyEditText.requestFocus();
		final InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		mgr.showSoftInput(bodyEditText, InputMethodManager.SHOW_FORCED);
		
		//animations
		final int slideHeight = context.getResources().getDrawable(R.drawable.menu_back).getMinimumHeight();
        slideIn = new TranslateAnimation(0, 0, slideHeight, 0);
        slideIn.setDuration(animationDuration);
        slideOut = new TranslateAnimation(0, 0, 0, slideHeight);
        slideOut.setDuration(animationDuration);
		
		//menu back button
		((Button) findViewById(R.id.screen_note_menu_back_button)).setOnClickListener(clickListener);
	}

	/**
	 * Field initializers run at construction, so the listener exists before onCreate binds it.
	 */
	private View.OnClickListener clickListener = new NoteCloseClickListener(this);

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// BACK closes an open menu or else finishes; MENU toggles the menu. The method always
		// returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(menuLayout.getVisibility() == View.GONE){
				this.finish();
			} else {
				toggleMenu();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			 toggleMenu();
		}

		return false;
	}
	
}
