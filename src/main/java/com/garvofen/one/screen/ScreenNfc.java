/*
 * Wraps NFC tag handling from NfcBase with this app's parser callback, showing the splash layout
 * while launchDecodingParsing runs. onCreate sets SDK credentials, then installs a parser
 * callback, reusing the one saved across a configuration change through
 * onRetainNonConfigurationInstance when present. Incorrect or malformed tags end processing with a
 * null result. Dialog ids are handed on to the parser callback, which builds its dialogs itself.
 * Location updates are requested on resume and cancelled on pause so they only run
 * while the screen is in front.
 */
package com.garvofen.one.screen;

import android.app.Dialog;
import android.os.Bundle;

import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.parser.AbstractCallBackParser;
import com.garvofen.att.codescanner.R;
import com.garvofen.one.application.ApplicationParserCallback;
import com.garvofen.switcher.ApplicationDataHolder;
import com.garvofen.switcher.NfcBase;

public class ScreenNfc extends NfcBase {

	//-------------------------------------------------------------------------------------------------------------------
	// constant, varialbe, inner class
	//-------------------------------------------------------------------------------------------------------------------
	private static class InstanceDataHolder {
		/**
		 * Carries the live parser callback across a configuration change so a decode in progress
		 * is not restarted with a new callback.
		 */
		public AbstractCallBackParser defParserCallback= null;
	}
	
	//-------------------------------------------------------------------------------------------------------------------
	// interface implementation
	//-------------------------------------------------------------------------------------------------------------------
	@Override
	public void onInfo(final String title, final Object content) {

	}  
	
	//-------------------------------------------------------------------------------------------------------------------
	@Override
	public void onIncorrectTag(Tag tag, Object usrObject) {
		// Passing null reports that the tag produced no intent to open.
		super.onTagProcessed(null);
	}

	//-------------------------------------------------------------------------------------------------------------------
	@Override
	public void onMalformedTag() {
		super.onTagProcessed(null);
	}
		
	//-------------------------------------------------------------------------------------------------------------------
	// activity life cycle
	//-------------------------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(final Bundle savedInstanceState) {
        // SDK secret key and access key
        super.setSDKSecurity( "YOUR_SDK_SECRET_KEY", 
                              "YOUR_SDK_ACCESS_KEY");
        
		// The credentials are set before the base onCreate runs; keep that order.
		super.onCreate(savedInstanceState);

		// manage orientation recycling						
		final Object data = getLastNonConfigurationInstance();					
		// The saved callback is reused only when the retained object is this holder and holds a
		// non-null callback; otherwise a fresh ApplicationParserCallback is made.
		if (data instanceof InstanceDataHolder && null!=((InstanceDataHolder) data).defParserCallback) {
			final InstanceDataHolder idh= (InstanceDataHolder) data;
			super.setParserCallback(idh.defParserCallback, "YOUR_PARSER_CALLBACK_KEY");
		}else {
			super.setParserCallback(new ApplicationParserCallback(), "YOUR_PARSER_CALLBACK_KEY");
		}
		
		if (null!=super.getParserCallback()) {
			// Initialised after the callback is set, with this activity passed as context and as
			// the listeners it reports to.
			super.getParserCallback().initialize(this, super.getParser(), this, this);
		}		
        setContentView(R.layout.screen_splash);
		// Decoding starts only after the splash layout is in place.
		launchDecodingParsing();	
	
	}

	//-------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onResume() {
		
		super.onResume();
		// This registration is paired with the cancel in onPause.
		ApplicationDataHolder.Instance_2().requestLocationUpdates(this);		
	}
	
	//-------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onPause() {
		
        super.onPause();
      	ApplicationDataHolder.Instance_2().cancelLocationUpdates(this);
	}

	//-------------------------------------------------------------------------------------------------------------------
	@Override
	protected Dialog onCreateDialog(final int id) {
		// Dialog ids come from the parser callback, which both creates and prepares them; without
		// the keys there is no callback and no dialog.
		if (null!=super.getParserCallback()) {
			return ((ApplicationParserCallback) super.getParserCallback()).onCreateDialog(id);
		}
		return null;
	}

	//-------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		if (null!=super.getParserCallback()) {
			((ApplicationParserCallback) super.getParserCallback()).onPrepareDialog(id, dialog);
		}
	}

	//-------------------------------------------------------------------------------------------------------------------
	@Override
	public Object  onRetainNonConfigurationInstance() {		
		// A new holder is made on each change and filled with the current callback, which may be
		// null.
		final InstanceDataHolder data = new InstanceDataHolder();
		data.defParserCallback= super.getParserCallback();
		return data;
	}	

}
