/*
 * Background task that downloads a vCard from a URL and, on success, opens a contact-creation
 * screen filled with its fields. doInBackground GETs the first argument, accepts only status 200
 * or 302, and hands the body to ParseVcard.recordVcard, whose result becomes the task result.
 * onPostExecute reads the parsed fields from the static ParseVcard.sVcard, or else shows an error
 * dialog chosen by the stored status code. It then closes the progress dialog and may record the
 * scan in history. mReturnCode carries the status from the worker thread to the UI thread.
 */
package com.garvofen.att.codescanner.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import com.garvofen.att.codescanner.Ralvenia;
import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.Stream;
import com.garvofen.att.codescanner.dialogs.DialogSimple;
import com.garvofen.att.codescanner.parsing.ParseVcard;
import com.garvofen.att.codescanner.utils.ContactCreator;
import com.garvofen.att.codescanner.utils.RalveniaUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class ThreadVcardRetriever extends AsyncTask<String, Integer, Boolean> {

	private Activity mActivity;
	private Context mContext;
	private ProgressDialog mProgressDialog;
	private HttpClient mClient;
	private Resources mResources;
	/**
	 * Stays 0 when the request throws before a status is read, which leads to the default message
	 * in the error dialog.
	 */
	private int mReturnCode;
	private boolean mRecord;
	private String mDate;
	private String mHour;
	private String mData;
	/**
	 * 
	 * @param aCallerActivity
	 */
	public ThreadVcardRetriever(Activity aCallerActivity, ProgressDialog aProgressDialog,
			String aDate, String aHour, String aData, boolean aRecord) {
		mActivity = aCallerActivity;
		mContext = mActivity.getApplicationContext();
		mResources = mContext.getResources();
		mProgressDialog = aProgressDialog;
		mDate = aDate;
		mHour = aHour;
		mData = aData;
		mRecord = aRecord;
		initHttpParams();
	}

	/**
	 * Initialize the different timeout values for threads
	 */
	private void initHttpParams() {
		final int timeout = 10000;
		
		// Unlike the other two tasks, this client keeps default parameters, so it follows
		// redirects itself.
		mClient = new DefaultHttpClient();
		HttpConnectionParams.setSoTimeout(mClient.getParams(), timeout);
		HttpConnectionParams.setConnectionTimeout(mClient.getParams(), timeout);
	}
	
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before the request, so the dialog is visible during the download;
		// a null dialog means no progress is shown.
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
			mReturnCode =  serverResponse.getStatusLine().getStatusCode();
			Log.i("ralvenia", "" + mReturnCode);
		
			// Any other status, including 201, 204 or 205, ends the task as failed; the code is
			// kept for choosing the dialog message.
			if (mReturnCode != 200 && mReturnCode != 302) {
				return false;
			}
			
			String readContent = EntityUtils.toString(serverResponse.getEntity());

			ParseVcard parseVcard = new ParseVcard();
			// The parse result is returned directly; when it is true, onPostExecute reads the
			// fields from ParseVcard.sVcard.
			return parseVcard.recordVcard(readContent);
		} catch (ClientProtocolException e) {
			Log.i("ralvenia", "ClientProtocolException");
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			Log.i("ralvenia", "IOException");
			e.printStackTrace();
			return false;
		} finally {
			mClient.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			ContactCreator cc = ContactCreator.getInstance();
			Intent vCardIntent = cc.prepareIntent(
					mContext.getContentResolver(),
					ParseVcard.sVcard.get("name"),
					ParseVcard.sVcard.get("homePhone"),
					ParseVcard.sVcard.get("mobilePhone"),
					ParseVcard.sVcard.get("workPhone"),
					ParseVcard.sVcard.get("pagerPhone"),
					ParseVcard.sVcard.get("otherPhone"),
					ParseVcard.sVcard.get("faxHomePhone"),
					ParseVcard.sVcard.get("faxWorkPhone"),
					ParseVcard.sVcard.get("homeEmail"),
					ParseVcard.sVcard.get("workEmail"),
					ParseVcard.sVcard.get("otherEmail"),
					ParseVcard.sVcard.get("homeAddress"),
					ParseVcard.sVcard.get("workAddress"),
					ParseVcard.sVcard.get("otherAddress"),
					ParseVcard.sVcard.get("company"),
					ParseVcard.sVcard.get("position"),
					"",
					ParseVcard.sVcard.get("notes"));
			
			mContext.startActivity(vCardIntent);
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
			
			// Adapt the dialog according to returning code
			String body;
			// The message follows the status code: for example 404 gives the non-existing message,
			// while 409, 0 after an exception, or 500 all give the timeout message.
			switch (mReturnCode) {
				case 403: // Suspended
					body = mResources.getString(
							R.string.dialog_error_code_suspended);
					break;
				case 404: // Non-existing
					body = mResources.getString(
							R.string.dialog_error_code_non_existing);
					break;
				case 409:
					body = mResources.getString(
							R.string.dialog_error_code_timeout);
					break;
				case 410: // Deleted
					body = mResources.getString(
							R.string.dialog_error_code_deleted);
					break;
				case 201: // Inactive
					body = mResources.getString(
							R.string.dialog_error_code_inactive);
					break;
				case 204: // Reserved
					body = mResources.getString(
							R.string.dialog_error_code_reserved);
					break;
				case 205: // Expired
					body = mResources.getString(
							R.string.dialog_error_code_expired);
					break;
				default: // Any other error is shown as a timeout
					body = mResources.getString(
							R.string.dialog_error_code_timeout);
					break;
			}
			
			dialogSimpleError.setDialogParameters(R.layout.dialog_simple,
					R.drawable.icon_warning, mResources.getString(
							R.string.dialog_error_retrieving_data_title),
							body, 13, null);
			
			dialogSimpleError.show();
		}
		
		// The progress dialog is closed on both paths, after the contact screen or error dialog
		// has been started.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		
		// History insertion depends only on mRecord and the status code, so a 200 reply whose
		// vCard failed to parse is still recorded.
		if ((mRecord == true) && 
			   (mReturnCode == 200 || mReturnCode == 302)) {
			RalveniaUtils.insertInHistory(mContext, "VCARD-INDI", mResources.getString(R.string.misc_vcard_name), 
					mDate, mHour, mData, Ralvenia.format);
		}
	}
}
