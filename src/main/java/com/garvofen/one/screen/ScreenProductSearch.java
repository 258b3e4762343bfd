/*
 * Lets the user type a product barcode and search it through the SDK parser. Input is capped at 13
 * characters, and the search button is enabled only at lengths 6, 8, 12 or 13. A tap builds a 1D
 * product Tag and hands it to mParser with mDefParserCallback. The result comes back through
 * onTagProcessed, which starts the returned intent. The callback is initialised on every resume
 * and shut down on every pause, and the activity forwards its dialog hooks to it. A menu panel is
 * toggled by the hardware keys.
 */
package com.garvofen.one.screen;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.parser.AbstractCallBackParser;
import com.ralvenia.sdk.premium.parser.Parser;
import com.garvofen.att.codescanner.R;
import com.garvofen.one.application.ApplicationParserCallback;
import com.garvofen.switcher.ActivityBase;
import com.garvofen.switcher.AppConfig;

public class ScreenProductSearch extends ActivityBase  implements AbstractCallBackParser.ITagProcessed {

	//-------------------------------------------------------------------------------------------------------------------
	// constant, variable, annonymous class
	//-------------------------------------------------------------------------------------------------------------------
    private RelativeLayout backgroundRelative;
    private Button mSearchButton = null;
    private EditText mEditText = null;
    private RelativeLayout mMenuLayout;
	private Animation mMenuOpenAnimation;
	private Animation mMenuCloseAnimation;
	
	

	/**
	 * Created with the activity and set to null in onDestroy; onPause cancels its pending indirect
	 * retrieval.
	 */
	private Parser         mParser= new Parser();
	/**
	 * Made once in onCreate, then initialised in each onResume and shut down in each onPause, so
	 * it is live only while the screen is in front.
	 */
	private ApplicationParserCallback mDefParserCallback = null;
    
	//-------------------------------------------------------------------------------------------------------------------
	// activity life cycle
	//-------------------------------------------------------------------------------------------------------------------
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.screen_product_search);
          
          backgroundRelative = (RelativeLayout) findViewById(R.id.screen_product_search_relativelayout);
          mSearchButton      = (Button) findViewById(R.id.screen_product_search_search_button);      
          mSearchButton.setOnClickListener(buttonHandler); 
          mEditText          = (EditText) findViewById(R.id.screen_product_search_edit);		
          mEditText.addTextChangedListener(mEditTextChangedListener);
          
          
          final Button backButton= (Button) this.findViewById(R.id.screen_product_search_menu_back_button);
          backButton.setOnClickListener(new View.OnClickListener() {
  				@Override
  				public void onClick(final View v) {
  				  AppConfig.sendCapptainEvent("screen_product_search_menu_back_button");
  				  finish();
  				}
  			}); 
          
          
          mMenuLayout= (RelativeLayout) findViewById(R.id.screen_product_search_menu_relativelayout);
          
          
          mMenuOpenAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_open);
          mMenuCloseAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_close);
          
          mDefParserCallback = new ApplicationParserCallback(); 
          
          final InputFilter[] FilterArray = new InputFilter[1];
          // A maximum of 13 characters matches the longest length the search accepts.
          FilterArray[0] = new InputFilter.LengthFilter(13);
          mEditText.setFilters(FilterArray); 
          
    	  // Keeps the keyboard closed when the screen first opens.
    	  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
          
    }
	
	 
	
    //---------------------------------------------------------------
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
            
    		backgroundRelative.setBackgroundResource(0);      		       
    		backgroundRelative.setBackgroundResource(R.drawable.background);
    }
    
    //---------------------------------------------------------------
    @Override
    protected void onResume() {
             super.onResume();
             
             // Re-initialised here because onPause shut it down; null is passed for one listener
             // while this activity receives onTagProcessed.
             mDefParserCallback.initialize(this, mParser, null, this);
             mDefParserCallback.setNativeCodeInvocationErrorMessageShown(true);
             
             // Re-runs the length check so the button state matches text that was restored or left
             // from before; the zero arguments are ignored because the listener reads mEditText
             // itself.
             mEditTextChangedListener.onTextChanged(mEditText.getText(), 0,0,0);
    }

    //---------------------------------------------------------------
    @Override
    protected void onPause() {
             super.onPause();
             // Pending retrieval is cancelled before shutdown so no result arrives for a paused
             // screen.
             mParser.cancelIndirectRetriving();
             mDefParserCallback.shutdown();
    }
    
  //---------------------------------------------------------------
    @Override
    protected void onDestroy() {
      super.onDestroy();
      mParser = null;
      mDefParserCallback = null;
    }
    
  //---------------------------------------------------------------------
	@Override
	protected Dialog onCreateDialog(final int id) {
		// Dialog ids come from the parser callback, which both creates and prepares them.
		return mDefParserCallback.onCreateDialog(id);
	}
    
	//---------------------------------------------------------------
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		mDefParserCallback.onPrepareDialog(id, dialog);
	}  
    
    
    
    //---------------------------------------------------------------------
    // physical keys
	
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The default of true stays for focus, camera and explorer keys, so they are consumed and
		// not passed to super.
		boolean result= true;
		
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

			if (mMenuLayout.getVisibility() == View.VISIBLE) {  
				AppConfig.sendCapptainEvent("screen_product_search_physical_back_button_close_menu");
				openOrCloseMenu();
			} else {
				AppConfig.sendCapptainEvent("screen_product_search_physical_back_button_quit");
				finish();
			}

		} else if((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) {
	
			AppConfig.sendCapptainEvent("screen_product_search_physical_menu_button");			
			openOrCloseMenu();
			// The menu key returns false after toggling, while back returns true.
			result= false;		
	
		} else if ((keyCode != KeyEvent.KEYCODE_FOCUS) && (keyCode != KeyEvent.KEYCODE_CAMERA) && (keyCode != KeyEvent.KEYCODE_EXPLORER)) {
			
			result= super.onKeyDown(keyCode, event);
		}
		return result;
	}	

    //---------------------------------------------------------------
    // internal methods

	// menu 
	//-------------------------------------------------------------------------------------------------------------------
	private void openOrCloseMenu() {
		
		if(mMenuLayout.getVisibility()==View.GONE) {
			mMenuLayout.setVisibility(View.VISIBLE);
			mMenuLayout.startAnimation(mMenuOpenAnimation);
			
		}else {
			mMenuLayout.startAnimation(mMenuCloseAnimation);
			mMenuLayout.setVisibility(View.GONE);	
		}
	}
		
    //internal call back
    //-------------------------------------------------------------------------------------------------------------------
    private View.OnClickListener buttonHandler= new View.OnClickListener() {
    	@Override
		public void onClick(final View v) {       		
       		final int id= v.getId();
       		switch (id) {
       		case R.id.screen_product_search_search_button: {
       				AppConfig.sendCapptainEvent("screen_product_search_search_button");
       				
       				final String code   = mEditText.getText().toString();
       				final int   length  = code.length();
       				// The same length set gates the button, so for example "12345678" (8) is
       				// parsed, while 7 characters does nothing even if the click arrives.
       				if ((6 == length) || (12 == length) || (8 == length) || (13 == length)) {
       					final Tag  tag= new Tag(Tag.BarcodeType.BARCODE_1D, Tag.ContentType.PRODUCT, code, "");
       					// The code is also added as a ProductId field, so the parser sees it both
       					// as the tag content and as a typed field.
       					tag.getFields().add(new Tag.Field(Tag.Field.FieldType.FieldType_ProductId, code));
       					mParser.parse(tag, mDefParserCallback, null, ScreenProductSearch.this);
       				}
       			} break;
       			default: break;
       		}
       	}
   };

   /**
    * Only onTextChanged acts; it reads the field's current length, not its arguments, so it can be
    * called by hand from onResume.
    */
   private TextWatcher mEditTextChangedListener = new TextWatcher() {  
          @Override  
          public void afterTextChanged(final Editable arg0) {
          }  
   
          @Override  
          public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
          }  
   
          @Override  
          public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        	  final int   length  = mEditText.getText().length();
        	  // With "1234567" the length is 7 and the button is disabled; adding one digit gives
        	  // 8 and enables it.
        	  if ((6 == length) || (12 == length) || (8 == length) || (13 == length)) {
        		  mSearchButton.setEnabled(true);
        	  }else {
        		  mSearchButton.setEnabled(false);        		  
        	  }
          }  
	};


	@Override
	public void onTagProcessed(final Intent intentProduct) {
       	// A null intent means there is nothing to open; a failed launch is swallowed, so the user
       	// stays on this screen.
       	if (null!=intentProduct) {
      		try{
      			startActivity(intentProduct);
      		}catch (final Throwable e) {
      		}
      	}   		
	}
}
