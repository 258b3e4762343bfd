/*
 * Adds tag parsing to a StreamLight camera stream. Each successful decode is passed to a Parser;
 * its per-type callbacks are forwarded to an AbstractCallBackParser, which answers with an Intent
 * through onTagProcessed. When isSecured() is true, onCreate sets up the default callback and the
 * SdkDataHolder instance. onResume lazily creates a Parser shared by all instances, binds the
 * callback and initializes the holder if needed, and onPause shuts the callback down. The stream
 * is unlocked after every handled result and re-enabled when decoding fails, no Intent results, or
 * the Intent cannot be started.
 */
package com.ralvenia.sdk.premium.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralvenia.sdk.activity.StreamInterface;
import com.ralvenia.sdk.activity.StreamLight;
import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.management.SdkDataHolder;
import com.ralvenia.sdk.premium.parser.AbstractCallBackParser;
import com.ralvenia.sdk.premium.parser.DefaultCallBackParser;
import com.ralvenia.sdk.premium.parser.Parser;

public abstract class StreamPremium extends StreamLight implements Parser.ParserCallback, AbstractCallBackParser.ITagProcessed{
	// Code that callers must pass to replace the data holder or parser callback
	private String hashSecurity = "YOUR_SECURITY_HASH";
	/**
	 * Receives every forwarded parser callback; null when isSecured() was false at creation, and
	 * again after onDestroy.
	 */
	private AbstractCallBackParser parserCallback;
	/**
	 * Defaults to SdkDataHolder.Instance() unless setDataHolder supplied one first.
	 */
	private SdkDataHolder dataHolder;
	/**
	 * Static: one Parser shared by all instances of this class and its subclasses. It is created
	 * on the first onResume and never reset.
	 */
	private static Parser mParser = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isSecured() == true){
			// A value installed earlier through a setter is kept, not replaced by the default.
			if(parserCallback == null)parserCallback = new DefaultCallBackParser();
			if(dataHolder == null)dataHolder = SdkDataHolder.Instance();
		}
	}
	
	public final SdkDataHolder getDataHolder(){return dataHolder;}
	
	/**
	 * The holder changes only if check equals hashSecurity, ignoring case; any other value is
	 * silently ignored. An uninitialized replacement is initialized at the next resume.
	 */
	public final void setDataHolder(SdkDataHolder dh,String check){
		if(hashSecurity.equalsIgnoreCase(check)){
			this.dataHolder = dh;
		}		
	}
	
	
	public final AbstractCallBackParser getParserCallback(){return parserCallback;}
	
	/**
	 * Uses the same check; the new callback is bound to the parser at the next onResume, not here.
	 */
	public final void setParserCallback(AbstractCallBackParser parser,String check){
		if(hashSecurity.equalsIgnoreCase(check)){
			this.parserCallback = parser;
		}		
	}
	
	@Override
	public void onTagProcessed(Intent intent){
		if (intent == null){
			setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);
			setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);	 
		}else {
			try{
				startActivity(intent);	   
			}catch(Throwable t){
				Log.e("ralvenia", t.getMessage(), t);
				setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);
				setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);				
			}
		}
	}
	
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Created once for all instances; later resumes and later instances reuse it.
		if (mParser == null){
			mParser = new Parser();
		}
		
		// Skipped when no callback was created, so resuming a stream that is not secured does not
		// fail here.
		if (parserCallback != null){
			parserCallback.initialize(this,getParser(),this,this);
		}
		// Initializes the possibly shared holder at most once across resumes.
		if (dataHolder != null && dataHolder.isInitialized() == false){
			dataHolder.initialize(this, 0);			
		}
	}
	
	
	@Override
	protected void onPause(){
		super.onPause();
		try{
			// Any Throwable from shutdown, including a missing callback, is swallowed so the pause
			// completes.
			parserCallback.shutdown();
		}catch(Throwable t){
			
		}
	}	
		
	@Override
	protected void onDestroy(){
		super.onDestroy();
		parserCallback = null;
	}
	
	public Parser getParser(){
		return mParser; 
	}
	
	@Override
	public final void onDecodeComplete(Decoder.DecodeResult result,Tag tag) {
		if (isSecured() == true){
			
			boolean bNotifyUser = false;
			boolean bNotifyError = false;
			
			if (Decoder.DecodeResult.SUCCESSFUL != result){
				setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);
				setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);
			}else if (Decoder.DecodeResult.SUCCESSFUL == result && mParser.parse(tag, this,null,getApplicationContext()) == true){				
		      bNotifyUser = true;
			}else{
				bNotifyError = true;
			}
			
			if (bNotifyError == true){
				  onInfo(Decoder.DecodeResult.NATIVE_CODE_INVOCATION_ERROR.toString(), null);
		      }
			
			if (bNotifyUser == true){
					if (mIsVibrating == true){
						vibrate(100);
					}
		
					if (audioEnabled){
						playSound();
					}
			}
			
			// All secured paths unlock here; re-enabling after a parsed tag is left to
			// onTagProcessed or the base class.
			setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);
		}		
	}
	
	@Override
	public final void onWifiTag(String ssid,String password,Tag value,Object data,int action){
		parserCallback.onWifiTag(ssid, password, value, data, action);
	}
		
	@Override
	public final void onTextTag(String txt,Tag value,Object data,int action){
		parserCallback.onTextTag(txt, value, data, action);
	}
		
	@Override
	public final void onAndroidMarketTag(String app,Tag value,Object data,int action){
		parserCallback.onAndroidMarketTag(app, value, data, action);
	}
		
	@Override
	public final void onSmsTag(String smsNumber,String smsBody,Tag value,Object data,int action){
		parserCallback.onSmsTag(smsNumber, smsBody, value, data, action);
	}
	
	@Override
    public final void onMmsTag(String mmsNumber, String mmsBody, Tag value,Object data, int action) {
        parserCallback.onMmsTag(mmsNumber, mmsBody, value, data, action);
    }
		
	@Override
	public final void onCallTag(String phoneNumber,Tag value,Object data,int action){
		parserCallback.onCallTag(phoneNumber, value, data, action);
	}
		
	@Override
	public final void onWebTag(String url,Tag value,Object data,int action){
		parserCallback.onWebTag(url, value, data, action);
	}
	
	@Override
	public final void onContactTag(String contact,Tag value,Object data,int action){
		parserCallback.onContactTag(contact, value, data, action);
	}
	
	@Override
	public final void onIndirectWebTag(String id,Tag value,Object data,int action){
		parserCallback.onIndirectWebTag(id, value, data, action);
	}
	@Override
	public final void onIndirectContactTag(String id,Tag value,Object data,int action){
		parserCallback.onIndirectContactTag(id, value, data, action);
	}
	
	@Override
	public final void onIndirectRetrieverStarted(Parser.IndirectRetriever retreiver, Object data){
		parserCallback.onIndirectRetrieverStarted(retreiver, data);
	}
	@Override
	public final void onIndirectRetrieverFinished(Parser.IndirectRetriever retreiver, Object data){
		parserCallback.onIndirectRetrieverFinished(retreiver, data);
	}
	
	@Override
	public final void onIndirectWebTagRetrieved(Parser.IndirectRetriever retreiver, Object data,int result) {
		parserCallback.onIndirectWebTagRetrieved(retreiver, data, result);
	}
	@Override
	public final void onIndirectContactTagRetrieved(Parser.IndirectRetriever retreiver, Object data,int result) {
		parserCallback.onIndirectContactTagRetrieved(retreiver, data, result);
	}
	
	@Override
	public final void onUnknownTag(Tag result,Object data) {
		parserCallback.onUnknownTag(result, data);
	}	
	
	@Override
	public final void onUnknownIndirectTagCompleted(Parser.IndirectRetriever retriever,Object data){
		parserCallback.onUnknownIndirectTagCompleted(retriever, data);
	}
	
	@Override
	public final void on1DTag(String datawdecoded,Tag tagdecoded, Object data,int action){
		parserCallback.on1DTag(datawdecoded, tagdecoded, data, action);
	}

}
