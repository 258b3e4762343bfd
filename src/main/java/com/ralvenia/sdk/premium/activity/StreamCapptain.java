/*
 * Adds tag parsing to a StreamLightCapptain camera stream. Each successful decode goes to a
 * Parser, whose per-type callbacks are forwarded to an AbstractCallBackParser, which reports an
 * Intent back through onTagProcessed. When isSecured() is true, onCreate creates the default
 * callback and takes the SdkDataHolder instance. onResume creates the shared static Parser, binds
 * the callback and initializes the data holder once, and onPause shuts the callback down. Scanning
 * is controlled through setDecodingStatus: a handled result unlocks the stream, and it is
 * re-enabled when decoding fails, no Intent comes back, or starting the Intent throws.
 */
package com.ralvenia.sdk.premium.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralvenia.sdk.activity.StreamInterface;
import com.ralvenia.sdk.activity.StreamLightCapptain;
import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.management.SdkDataHolder;
import com.ralvenia.sdk.premium.parser.AbstractCallBackParser;
import com.ralvenia.sdk.premium.parser.DefaultCallBackParser;
import com.ralvenia.sdk.premium.parser.Parser;

public abstract class StreamCapptain extends StreamLightCapptain implements Parser.ParserCallback, AbstractCallBackParser.ITagProcessed{
	// Code that callers must pass to replace the data holder or parser callback
	private String hashSecurity = "YOUR_SECURITY_HASH";
	/**
	 * Target of all forwarded parser callbacks; null when isSecured() was false at creation, and
	 * again after onDestroy.
	 */
	private AbstractCallBackParser parserCallback;
	/**
	 * Set from SdkDataHolder.Instance() unless a holder was already supplied through
	 * setDataHolder.
	 */
	private SdkDataHolder dataHolder;
	/**
	 * Static, so every instance of this class and its subclasses shares one Parser. The first
	 * onResume creates it and it is never cleared.
	 */
	private static Parser mParser = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isSecured() == true){
			// The null checks keep a value already set through setParserCallback or setDataHolder
			// from being overwritten.
			if(parserCallback == null)parserCallback = new DefaultCallBackParser();
			if(dataHolder == null)dataHolder = SdkDataHolder.Instance();
		}
	}
	
	public final SdkDataHolder getDataHolder(){return dataHolder;}
	
	/**
	 * Replaces the holder only when check equals hashSecurity, ignoring case; otherwise the call
	 * does nothing. A replacement that is not yet initialized is initialized at the next onResume.
	 */
	public final void setDataHolder(SdkDataHolder dh,String check){
		if(hashSecurity.equalsIgnoreCase(check)){
			this.dataHolder = dh;
		}		
	}
	
	
	public final AbstractCallBackParser getParserCallback(){return parserCallback;}
	
	/**
	 * Uses the same case-insensitive check; a new callback is bound to the parser only at the next
	 * onResume.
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
		
		// Only the first resume of any instance creates the parser; later instances reuse it.
		if (mParser == null){
			mParser = new Parser();
		}
		
		// Binding is skipped when no callback exists, so a stream that is not secured still
		// resumes.
		if (parserCallback != null){
			parserCallback.initialize(this,getParser(),this,this);
		}
		// The isInitialized check stops the holder, which may be shared, from being initialized
		// again on each resume.
		if (dataHolder != null && dataHolder.isInitialized() == false){
			dataHolder.initialize(this, 0);			
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		try{
			// A failing or missing callback is ignored, so the pause always completes.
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
	public final void onDecodeComplete(Decoder.DecodeResult result,Tag tag){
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
			// Every secured path ends by unlocking; only a failed decode is also re-enabled in
			// this method.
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
	public final void on1DTag(String datawdecoded,Tag tagdecoded,Object data,int action){
		parserCallback.on1DTag(datawdecoded, tagdecoded, data, action);
	}
}
