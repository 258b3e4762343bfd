/*
 * Background task that downloads a contact card from a URL, parses it with VCardParser and, on
 * success, starts the contact intent built from the parsed data; otherwise it shows an error
 * dialog whose message depends on the HTTP status. onPreExecute shows the optional progress
 * dialog, fetchProduct runs off the UI thread and records the status, and onPostExecute dismisses
 * the dialog and, when asked to, saves a vCard history entry with the contact name, organisation
 * and phone given to the constructor.
 */
package com.garvofen.att.codescanner.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import com.garvofen.att.codescanner.Ralvenia;
import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.dialog.SimpleDialog;
import com.garvofen.att.codescanner.parsing.VCardParser;
import com.garvofen.att.codescanner.utils.ContactIntentSource;
import com.garvofen.att.codescanner.utils.Utils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public final class ProductFetchTask extends AsyncTask {
	//############################################################
	// variable
	//############################################################

	private Activity mActivity;
	private Context mAppContext;
	private ProgressDialog mProgressDialog;
	private Resources mResources;

	private String mContactName;
	private String mContactOrg;
	private String mContactPhone;

	private HttpClient mHttpClient;

	// parser
	private VCardParser mDataParser;

	/**
	 * Stays 0 when the request throws before a response, which sends onPostExecute to the default
	 * error message.
	 */
	private int mStatusCode;

	/**
	 * When true, an accepted status also records a VCARD-INDI history item.
	 */
	private boolean mSaveVCard;



	//############################################################
	// constructor
	//############################################################

	public ProductFetchTask(final Activity activity, final ProgressDialog progressDialog, final String contactName, final String contactOrg, final String contactPhone, final boolean saveVCard) {
		super();

		this.mActivity = activity;
		this.mAppContext = this.mActivity.getApplicationContext();
		this.mResources = this.mAppContext.getResources();

		this.mProgressDialog = progressDialog;

		this.mContactName = contactName;
		this.mContactOrg = contactOrg;
		this.mContactPhone = contactPhone;

		this.mSaveVCard = saveVCard;

		// A fresh client per task; fetchProduct shuts its connection manager down, so it serves
		// one request.
		this.mHttpClient = new DefaultHttpClient();

		HttpConnectionParams.setSoTimeout(this.mHttpClient.getParams(), 10 * 1000);
		HttpConnectionParams.setConnectionTimeout(this.mHttpClient.getParams(), 10 * 1000);
	}



	//############################################################
	// method
	//############################################################

	private Boolean fetchProduct(final String... data) {
		final HttpGet httpGet = new HttpGet(data[0]);

		Log.i("codescanner", data[0]);

		try {
			final HttpResponse response = this.mHttpClient.execute(httpGet);
			this.mStatusCode = response.getStatusLine().getStatusCode();

			Log.i("codescanner", "" + this.mStatusCode);

			// Only 200 and 302 count as success; for example 404 returns false here and later
			// selects the non-existing message.
			if (this.mStatusCode != 200 && this.mStatusCode != 302) {
				return false;
			}

			final String xmlData = EntityUtils.toString(response.getEntity());

			// Created only on an accepted status, so the success path in onPostExecute always has
			// a parser to pass to ContactIntentSource.
			this.mDataParser = new VCardParser(this.mAppContext);

			return VCardParser.parseVCard(xmlData);
		} catch (ClientProtocolException e) {
			Log.i("codescanner", "ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.i("codescanner", "IOException");
			e.printStackTrace();
		} finally {
			this.mHttpClient.getConnectionManager().shutdown();
		}

		// Protocol and I/O failures fall through to false; other exceptions are not caught here.
		return false;
	}

	//############################################################
	// event
	//############################################################

	@Override
	protected Object doInBackground(final Object... params) {
		// The cast requires execute to receive a String[] itself; the URL is its first element.
		return this.fetchProduct((String[]) params);
	}

	@Override
	protected void onPostExecute(final Object result) {
		if ((Boolean) result) {
			// create
			final Intent productIntent = ContactIntentSource.getInstance(this.mAppContext).buildIntent(this.mAppContext.getContentResolver(), this.mDataParser);

			this.mAppContext.startActivity(productIntent);
		} else {
			final SimpleDialog dialog = new SimpleDialog(this.mActivity);

			dialog.setOnDismissListener(new ErrorDialogDismissListener(this));

			String message;

			// Statuses without a case, including 0 after a failed request and 200 when parsing
			// failed, get the timeout message, the same as 409.
			switch (this.mStatusCode) {
			case 201:
				message = this.mResources.getString(R.string.dialog_error_code_inactive);
				break;
			case 204:
				message = this.mResources.getString(R.string.dialog_error_code_reserved);
				break;
			case 205:
				message = this.mResources.getString(R.string.dialog_error_code_expired);
				break;
			case 403:
				message = this.mResources.getString(R.string.dialog_error_code_suspended);
				break;
			case 404:
				message = this.mResources.getString(R.string.dialog_error_code_non_existing);
				break;
			case 409:
				message = this.mResources.getString(R.string.dialog_error_code_timeout);
				break;
			case 410:
				message = this.mResources.getString(R.string.dialog_error_code_deleted);
				break;
			default:
				message = this.mResources.getString(R.string.dialog_error_code_timeout);
				break;
			}

			dialog.showDialog(R.layout.dialog_simple, R.drawable.icon_warning, this.mResources.getString(R.string.dialog_error_retrieving_data_title), message, 13);

			dialog.show();
		}

		// hide progress dialog
		try {
			// Errors while dismissing are swallowed so the history update below still runs.
			if (this.mProgressDialog != null) {
				this.mProgressDialog.dismiss();
			}
		} catch (Exception e) {}
		
		// update history
		if (this.mSaveVCard && (this.mStatusCode == 200 || this.mStatusCode == 302)) {
			// This checks the status, not the parse result, so an accepted response is saved to
			// history even if parsing failed.
			Utils.saveHistoryItem(this.mAppContext, "VCARD-INDI", this.mResources.getString(R.string.misc_vcard_name), this.mContactName, this.mContactOrg, this.mContactPhone, Ralvenia.barcode);
		}
	}

	@Override
	protected void onPreExecute() {
		// show progress dialog
		if (this.mProgressDialog != null) {
			// onPreExecute runs on the UI thread before fetchProduct, so the dialog shows for the
			// whole download.
			this.mProgressDialog.show();
		}
	}
}
