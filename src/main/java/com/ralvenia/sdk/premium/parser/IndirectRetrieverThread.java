/*
 * Runs one HTTP GET for an IndirectRetriever on a background thread and reports progress through a
 * Handler. run builds a client whose redirect policy comes from the retriever, posts the started
 * message, executes the request and hands the response to processWebRespond. Any exception marks
 * the retriever DATA_FAILED instead. The finished message is posted from finally, so it follows
 * both success and failure unless stopThread was called. Both messages carry the retriever,
 * callback and caller parameter, so the Handler's thread can call the client back.
 */
package com.ralvenia.sdk.premium.parser;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class IndirectRetrieverThread extends Thread
{
	private Parser.IndirectRetriever mRetriever = null;
	private Handler mHandler = null;
	private Parser.ParserCallback mCallback = null;
	private Object mParam = null;

	private int mMsgRetrieveStarted = -1;
	private int mMsgRetrieveFinished = -1;

	private String mUserAgent = null;

	private HttpClient httpClient = null;
	/**
	 * Held per instance and volatile, so each thread has its own flag. Construction clears it,
	 * stopThread sets it, and run checks it between steps.
	 */
	private volatile boolean stopThread =  false;

	public IndirectRetrieverThread(Parser.IndirectRetriever retriever, Parser.ParserCallback callback, Object parameter, Handler handler, int msgRetrieveStarted, int msgRetrieveFinished, String userAgent) 
	{
		mRetriever = retriever;
		mCallback = callback;
		mParam = parameter;
		mHandler = handler;
		mMsgRetrieveStarted = msgRetrieveStarted;
		mMsgRetrieveFinished = msgRetrieveFinished;
		stopThread = false;
		mUserAgent = userAgent;
	}
	
	/**
	 * Only sets the flag. A request already inside execute is not interrupted, but once it returns
	 * the response is dropped and no finished message is posted.
	 */
	public void stopThread()
	{
		stopThread = true;
	}

	public void run()
	{
		// Without a retriever, handler, callback and tag, the thread ends at once and posts no
		// message at all.
		if(mRetriever != null && mHandler != null && mCallback != null && mRetriever.getTag() != null)
		{
			HttpParams params = new BasicHttpParams();

			if(params != null)
			{
				HttpClientParams.setRedirecting(params, mRetriever.isRedirectionAllowed());

				httpClient = new DefaultHttpClient(params);	
			}

			if(httpClient != null)
			{
				//socket and connection timeouts
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
				// 30000 ms for connecting and for each socket read. A timeout surfaces as an
				// IOException and so ends as DATA_FAILED.
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30000);			
				
				if(!stopThread)
				{
					try 
					{
						Message.obtain(mHandler, mMsgRetrieveStarted,  new Parser.IndirectRetrieverParamsHolder(mRetriever, mCallback, mParam)).sendToTarget();					
						if(stopThread)
							return;
						HttpGet httpget = new HttpGet(mRetriever.getUrl());
						//set user agent only if not null
						if(mUserAgent != null)
							httpget.setHeader("User-Agent", mUserAgent);
						HttpResponse response = httpClient.execute(httpget);

						if(stopThread)
							return;

						mRetriever.processWebRespond(response);
					} 
					catch (ClientProtocolException e) 
					{
						mRetriever.setRetrieverResult(Parser.IndirectRetriever.INDIRECT_RETRIEVER_RESULT.DATA_FAILED);
						Log.e("ralvenia", "INDIRECT RETRIEVER GOT EXCEPTION");
						Log.e("ralvenia", e.toString());
						Log.e("ralvenia", "****");
					} 
					catch (IOException e) 
					{
						mRetriever.setRetrieverResult(Parser.IndirectRetriever.INDIRECT_RETRIEVER_RESULT.DATA_FAILED);
						Log.e("ralvenia", "INDIRECT RETRIEVER GOT EXCEPTION");
						Log.e("ralvenia", e.toString());
						Log.e("ralvenia", "****");
					} 
					catch (Throwable e) 
					{
						mRetriever.setRetrieverResult(Parser.IndirectRetriever.INDIRECT_RETRIEVER_RESULT.DATA_FAILED);
						Log.e("ralvenia", "INDIRECT RETRIEVER GOT EXCEPTION");
						Log.e("ralvenia", e.toString());
						Log.e("ralvenia", "****");
					}
					finally
					{
						// Also runs after the early returns above, but this flag test keeps a
						// cancelled run from posting the finished message.
						if(!stopThread)
							Message.obtain(mHandler, mMsgRetrieveFinished,  new Parser.IndirectRetrieverParamsHolder(mRetriever, mCallback, mParam)).sendToTarget();					
						httpClient.getConnectionManager().shutdown();
					}
				}
			}
		}
	}
}
