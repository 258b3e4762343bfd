/*
 * Shows a list filled by MoreListAdapter, with taps handled by MoreItemClickListener. A slide-up
 * menu holds a back button wired to FinishClickListener. MENU toggles that menu, and BACK closes
 * it if open or otherwise finishes. The menu moves vertically by the height of the menu_back
 * drawable over 250 ms.
 */
package com.garvofen.att.codescanner.screen;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garvofen.att.codescanner.R;

public class ScreenMore extends Activity {

	private Animation slideIn;
	private Animation slideOut;
	private RelativeLayout menuLayout;
	private ListView listView;
    private View backgroundView;
	Context context;
	Resources resources;
	//animations
	private final int  animationDuration = 250;

	/**
	 * To show the menu it is made visible before sliding in. To hide it, the slide-out starts and
	 * the view is set GONE at once.
	 */
	private final void toggleMenu(){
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
        // Clearing and then setting the resource reloads the background drawable after a
        // configuration change.
        backgroundView.setBackgroundResource(0);
        backgroundView.setBackgroundResource(R.drawable.background);
    }

	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Application context, which the adapter receives alongside the activity itself.
        context = this.getApplicationContext();
        resources = context.getResources();
        
		this.setContentView(R.layout.screen_more);
		
		//background refresh
		backgroundView = (View) this.findViewById(R.id.screen_more_background_refresh);
		menuLayout = (RelativeLayout) this.findViewById(R.id.screen_more_menu_relativelayout);
		((Button) findViewById(R.id.screen_more_menu_back_button)).setOnClickListener(new FinishClickListener(this));
		
		//animations
		final int slideHeight = context.getResources().getDrawable(R.drawable.menu_back).getMinimumHeight();
        slideIn = new TranslateAnimation(0, 0, slideHeight, 0);
        slideIn.setDuration(animationDuration);
        slideOut = new TranslateAnimation(0, 0, 0, slideHeight);
        slideOut.setDuration(animationDuration);
		
		listView = (ListView) findViewById(R.id.screen_more_listview);
		listView.setAdapter(new MoreListAdapter(this, context));
		listView.setFooterDividersEnabled(false);
		listView.setOnItemClickListener(new MoreItemClickListener(this));
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// BACK closes an open menu or else finishes, returning true. MENU toggles the menu and
		// returns false. FOCUS, CAMERA and EXPLORER are consumed. Other keys get the default
		// handling.
		boolean retValue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(menuLayout.getVisibility() == View.VISIBLE){
				toggleMenu();
			} else {
				this.finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU){
			toggleMenu();
			retValue = false;
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_EXPLORER){
			//consume these keys
        } else {
			retValue = super.onKeyDown(keyCode, event);
		}

		return retValue;
	}

}
