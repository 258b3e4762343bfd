/*
 * Routes each tag read on this NFC screen through a Parser and on to an AbstractCallBackParser,
 * which turns it into an Intent. When isSecured() is true, onCreate builds the Parser and a
 * DefaultCallBackParser. onResume binds that callback to this activity and the parser, and onPause
 * shuts it down. onDecodingComplete hands the tag to the parser, and every per-type callback the
 * parser fires on this class is forwarded to parserCallback, which reports back through
 * onTagProcessed. Every tag ends the screen: the resulting Intent, if there is one, is started,
 * then the activity finishes.
 */
package com.ralvenia.sdk.premium.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.nfc.AbstractNfc;
import com.ralvenia.sdk.premium.parser.AbstractCallBackParser;
import com.ralvenia.sdk.premium.parser.DefaultCallBackParser;
import com.ralvenia.sdk.premium.parser.Parser;

public abstract class ScreenNFCPremium extends AbstractNfc implements Parser.ParserCallback, AbstractCallBackParser.ITagProcessed{
	/**
	 * Instance field, created in onCreate when secured or lazily in onResume; getParser returns
	 * it.
	 */
	private Parser mParser;
	/**
	 * Receives every parser callback; it can be replaced only through setParserCallback and is
	 * cleared in onDestroy.
	 */
	private AbstractCallBackParser parserCallback;
	// Code that callers must pass to replace the parser callback
	private String hashSecurity = "YOUR_SECURITY_HASH";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isSecured() == true){
			mParser = new Parser();
			parserCallback =  new DefaultCallBackParser();
			// The activity fills all three non-parser arguments; onResume repeats this call, so
			// the callback is bound again after every pause.
			parserCallback.initialize(this,mParser,this,this);
		}
	}	
	
	public final AbstractCallBackParser getParserCallback(){return parserCallback;}
	
	/**
	 * Replaces the callback only when check matches hashSecurity, ignoring case; on a mismatch
	 * nothing happens and the old callback stays. A replacement is not initialized here; onResume
	 * initializes it at the next resume.
	 */
	public final void setParserCallback(AbstractCallBackParser parser,String check){
		if(hashSecurity.equalsIgnoreCase(check)){
			this.parserCallback = parser;
		}
	}
	
	@Override
	protected void onResume() {	
		// Covers the case where onCreate did not create the parser.
		if (mParser == null){
			mParser = new Parser();
		}
		
		// Runs before super.onResume, so the callback is bound to the current parser before the
		// base class resumes. Without a valid key there is no callback.
		if (parserCallback != null){
			parserCallback.initialize(this,mParser,this,this);
		}
		super.onResume();
	}
	
	
	@Override
	protected void onPause(){
		super.onPause();
		try{
			// Any Throwable from shutdown is discarded, so the pause always completes.
			parserCallback.shutdown();
		}catch(Throwable t){}
	}	
		
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The forwarding methods below use this reference, so they must not run after destruction.
		parserCallback = null;
	}
	
	public Parser getParser(){
		return mParser; 
	}
	
	@Override
	public final void onDecodingComplete(Tag result) {
		if (isSecured() == true){
			// The activity itself is passed where the stream screens pass the application context.
			mParser.parse(result,this,null,this);
		}else{
			onTagProcessed(null);
		}		
	}
	
	@Override
	public void onTagProcessed(Intent intent){
		if (intent == null){
			finish();
		}else {				
			try{
				startActivity(intent);
				this.finish();
			}catch(Throwable t){
				this.finish();
			}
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
