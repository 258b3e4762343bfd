/*
 * Deprecated service that builds a StandardDecoder and a Parser when constructed; onBind returns
 * null, so clients cannot bind to it.
 */
package com.ralvenia.sdk.decoder;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralvenia.sdk.premium.parser.AbstractCallBackParser;
import com.garvofen.parser.Parser;

@Deprecated
public class DecodingService extends Service {
	
	private Decoder decoder;
	private Parser parser;
	private AbstractCallBackParser currentCallBackParser; 
	
	public DecodingService()
	{
		decoder = new StandardDecoder();
		parser = new Parser();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

}
