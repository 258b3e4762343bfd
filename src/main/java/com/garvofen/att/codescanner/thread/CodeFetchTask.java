/*
 * Downloads a vCard over HTTP GET on a background thread, parses it, and on success opens a
 * contact screen built from the parsed data. The URL comes as the first execute argument;
 * fetchResult stores the HTTP status in statusCode, which onPostExecute later reads to pick an
 * error message and to decide whether to save the item to history. The progress dialog is shown in
 * onPreExecute and dismissed after the result is handled, and the error dialog's dismiss listener
 * resumes Stream.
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
import com.garvofen.att.codescanner.dialog.LayoutDialog;
import com.garvofen.att.codescanner.parsing.VCardParser;
import com.garvofen.att.codescanner.utils.CodeScannerUtils;
import com.garvofen.att.codescanner.utils.ContactIntentFactory;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public final class CodeFetchTask extends AsyncTask
{
	private Activity activity;
	private Context appContext;
	private Resources resources;
	private HttpClient httpClient;
	private VCardParser parser;
	private ProgressDialog progressDialog;
	private String vcardValue1, vcardValue2, vcardValue3;
	private boolean saveVcard;
	/**
	 * Stays 0 when the request throws before a response arrives, which leads to the default error
	 * text.
	 */
	private int statusCode;
	
	public CodeFetchTask(final Activity activity, final ProgressDialog progressDialog, final String vcardValue1, final String vcardValue2, final String vcardValue3, final boolean saveVcard)
	{
		this.activity = activity;
		this.appContext = this.activity.getApplicationContext();
		this.resources = this.appContext.getResources();
		this.progressDialog = progressDialog;
		this.vcardValue1 = vcardValue1;
		this.vcardValue2 = vcardValue2;
		this.vcardValue3 = vcardValue3;
		this.saveVcard = saveVcard;
		
		// One client per task; fetchResult shuts its connection manager down, so the task serves a
		// single request.
		this.httpClient = new DefaultHttpClient();
		
		// Both socket reads and connects time out after 10000 ms, which surfaces as IOException in
		// fetchResult.
		HttpConnectionParams.setSoTimeout(this.httpClient.getParams(), 10000);
		HttpConnectionParams.setConnectionTimeout(this.httpClient.getParams(), 10000);
	}
	
	private Boolean fetchResult(final String... parameters)
	{
		final HttpGet httpGetRequest = new HttpGet(parameters[0]);
		Log.i("ralvenia", parameters[0]);
		
		try
		{
			final HttpResponse httpResponse = this.httpClient.execute(httpGetRequest);
			
			this.statusCode = httpResponse.getStatusLine().getStatusCode();
			Log.i("ralvenia", new StringBuilder(String.valueOf(this.statusCode)).toString());
			
			// Only 200 and 302 have their body parsed; any other status returns false with
			// statusCode kept for the error message.
			if (this.statusCode == 200 || this.statusCode == 302)
			{
				final String responseBody = EntityUtils.toString(httpResponse.getEntity());
				this.parser = new VCardParser();
				
				// The result is the boolean from VCardParser.parse, so a 200 whose body does not
				// parse still fails.
				final boolean parsed = VCardParser.parse(responseBody);
				return parsed;
			}
			return false;
		}
		catch (final ClientProtocolException e)
		{
			Log.i("ralvenia", "ClientProtocolException");
			e.printStackTrace();
			return false;
		}
		catch (final IOException e)
		{
			Log.i("ralvenia", "IOException");
			e.printStackTrace();
			return false;
		}
		finally
		{
			// Runs on every path, including each early return.
			this.httpClient.getConnectionManager().shutdown();
		}
	}
		
	@Override
	protected final Object doInBackground(final Object... parameters)
	{
		// Runs off the UI thread; parameters must hold strings and only the first, the URL, is
		// used.
		return this.fetchResult((String[])parameters);
	}
	
	@Override
	protected final void onPostExecute(final Object result)
	{
		if ((Boolean)result)
		{
			// The parser created in fetchResult is handed to the intent factory.
			final Intent contactIntent = ContactIntentFactory.getInstance(this.appContext).createContactIntent(this.appContext.getContentResolver(), this.parser);
			this.appContext.startActivity(contactIntent);
		}
		else
		{
			final LayoutDialog errorDialog = new LayoutDialog(this.activity);
			errorDialog.setOnDismissListener(new CodeFetchDismissListener(this));
			
			String errorContent;
			// Example: a 404 shows the non-existing message; a 200 whose body did not parse
			// reaches default and shows the timeout text, as does status 0 after an exception.
			switch (this.statusCode)
			{
				case 201:
					errorContent = this.resources.getString(R.string.dialog_error_code_inactive);
					break;
				case 403:
					errorContent = this.resources.getString(R.string.dialog_error_code_suspended);
					break;
				case 404:
					errorContent = this.resources.getString(R.string.dialog_error_code_non_existing);
					break;
				case 204:
					errorContent = this.resources.getString(R.string.dialog_error_code_reserved);
					break;
				case 410:
					errorContent = this.resources.getString(R.string.dialog_error_code_deleted);
					break;
				case 205:
					errorContent = this.resources.getString(R.string.dialog_error_code_expired);
					break;
				case 409:
					errorContent = this.resources.getString(R.string.dialog_error_code_timeout);
					break;
				default:
					errorContent = this.resources.getString(R.string.dialog_error_code_timeout);
			}
			
			errorDialog.setup(R.layout.dialog_simple, R.drawable.icon_warning,
										this.resources.getString(R.string.dialog_error_retrieving_data_title),
										errorContent,
										13);
			errorDialog.show();
		}

		// Any exception from dismissing is swallowed so the save step below still runs.
		try
		{
			if (this.progressDialog != null)
			{
				this.progressDialog.dismiss();
			}
		} catch (final Exception e) {}
		
		// Saving depends on statusCode alone, so with saveVcard set a 200 or 302 is stored in
		// history even when parsing failed.
		if (this.saveVcard)
		{
			if (this.statusCode == 200 || this.statusCode == 302)
			{
				CodeScannerUtils.insertItem(this.appContext, "VCARD-INDI", this.resources.getString(R.string.misc_vcard_name), this.vcardValue1, this.vcardValue2, this.vcardValue3, Ralvenia.historyExtra);
			}
		}
	}
	
	/**
	 * Runs on the UI thread before doInBackground.
	 */
	@Override
	protected final void onPreExecute()
	{
		if (this.progressDialog != null)
		{
			this.progressDialog.show();
		}
	}
}
