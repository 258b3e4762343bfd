/*
 * Background task that resolves a URL to its redirect target and opens that target in a viewer.
 * The client does not follow redirects, so doInBackground reads the Location header of the first
 * response into mUrl. onPostExecute, on the UI thread, starts an ACTION_VIEW intent for mUrl. When
 * the task failed, it instead shows an error dialog whose dismissal restarts decoding. mUrl is
 * only set when the task returns true.
 */
package com.garvofen.att.codescanner.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.Stream;
import com.garvofen.att.codescanner.dialogs.DialogSimple;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ThreadWebRetriever extends AsyncTask<String, Integer, Boolean> {

	private Activity mActivity;
	private Context mContext;
	private ProgressDialog mProgressDialog;
	private HttpClient mClient;
	private String mUrl;
	private Resources mResources;
	
	/**
	 * 
	 * @param aCallerActivity
	 * @param aProgressDialog
	 */
	public ThreadWebRetriever(Activity aCallerActivity, ProgressDialog aProgressDialog) {
		mActivity = aCallerActivity;
		mContext = mActivity.getApplicationContext();
		mResources = mContext.getResources();
		mProgressDialog = aProgressDialog;
		initHttpParams();
	}

	/**
	 * Initialize the different timeout values for threads
	 */
	private void initHttpParams() {
		final int timeout = 10000;
		
		HttpParams params = new BasicHttpParams();
		// Following redirects would hide the Location header this task needs, so it is turned off.
		HttpClientParams.setRedirecting(params, false);
		mClient = new DefaultHttpClient(params);
		HttpConnectionParams.setSoTimeout(mClient.getParams(), timeout);
		HttpConnectionParams.setConnectionTimeout(mClient.getParams(), timeout);
	}
	
	@Override
	protected void onPreExecute() {
		if (mProgressDialog != null) {
            mProgressDialog.show();
        }
	}

	@Override
	protected Boolean doInBackground(String... params) {
		HttpGet getMethod = new HttpGet(params[0]);
		Log.i("ralvenia", params[0]);

		try {
			HttpResponse serverResponse = mClient.execute(getMethod);
			// The status code is not checked: any reply carrying a Location header counts as
			// success. With no such header, getFirstHeader gives null and getValue throws the
			// NullPointerException caught below.
			Header resHeader = serverResponse.getFirstHeader("Location");
			mUrl = resHeader.getValue();
			Log.i("ralvenia", mUrl);
		} catch (HttpResponseException e) {
			Log.i("ralvenia", "HttpResponseException");
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			Log.i("ralvenia", "IOException");
			e.printStackTrace();
			return false;
		} catch (NullPointerException e) {
			Log.i("ralvenia", "NullPointerException");
			e.printStackTrace();
			return false;
		} finally {
			mClient.getConnectionManager().shutdown();
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
			// The flag is needed because the activity is started from the application context
			// rather than from an activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);
		} else {
			DialogSimple dialogSimpleError = new DialogSimple(mActivity,
					R.style.Theme_CustomDialog);
			
			// Relaunch decoding once the error dialog is dismissed
			dialogSimpleError.setOnDismissListener(new DialogInterface.OnDismissListener() {
	    		@Override
	    		public void onDismiss(DialogInterface dialog) {
	    			Stream.reLaunchDecoding();
		        }
	        });
			
			// Unlike the vCard task, a fixed body message is used, since no status code is kept.
			dialogSimpleError.setDialogParameters(R.layout.dialog_simple,
					R.drawable.icon_warning, mResources.getString(
							R.string.dialog_error_retrieving_data_title),
							mResources.getString(
									R.string.dialog_error_retrieving_data_body),
							13, null);
			
			dialogSimpleError.show();
		}
		
		// Runs on both paths, after the viewer or the error dialog has been started.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
