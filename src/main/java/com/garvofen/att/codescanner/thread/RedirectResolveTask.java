/*
 * Resolves a link by requesting it once without following redirects and reading the Location
 * header, then opens that target in a viewing activity. resolveRedirect runs on the background
 * thread and stores the target in redirectUrl; onPostExecute reads it on the UI thread, or shows
 * an error dialog whose dismissal resumes Stream. The progress dialog, when given, is shown before
 * the request and dismissed after the result is handled.
 */
package com.garvofen.att.codescanner.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.dialog.LayoutDialog;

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

public final class RedirectResolveTask extends AsyncTask
{
	private Activity activity;
	private HttpClient httpClient;
	private ProgressDialog progressDialog;
	private Context appContext;
	private Resources resources;
	/**
	 * Written only by resolveRedirect and read only when it returned true.
	 */
	private String redirectUrl;
	
	public RedirectResolveTask(final Activity activity, final ProgressDialog progressDialog)
	{
		this.activity = activity;
		this.appContext = this.activity.getApplicationContext();
		this.resources = this.appContext.getResources();
		this.progressDialog = progressDialog;
		
		final HttpParams param = new BasicHttpParams();
		// With redirect handling off, the redirect reply itself is returned, so its Location
		// header can be read instead of being followed.
		HttpClientParams.setRedirecting(param, false); 
		this.httpClient = new DefaultHttpClient(param);
		
		HttpConnectionParams.setSoTimeout(this.httpClient.getParams(), 10000);
		HttpConnectionParams.setConnectionTimeout(this.httpClient.getParams(), 10000);
	}
	
	private Boolean resolveRedirect(final String... parameters)
	{
		final HttpGet httpGetRequest = new HttpGet(parameters[0]);
		Log.i("ralvenia", parameters[0]);
		
		try
		{
			final HttpResponse httpResponse = this.httpClient.execute(httpGetRequest);
			
			// With no Location header the value call throws NullPointerException, caught below as
			// a failure; example: a 200 reply without Location fails.
			final Header headerLocation = httpResponse.getFirstHeader("Location");
			this.redirectUrl = headerLocation.getValue();
			
			Log.i("ralvenia", this.redirectUrl);
		}
		catch (final HttpResponseException e)
		{
			Log.i("ralvenia", "HttpResponseException");
			e.printStackTrace();
			return false;
		}
		catch (final IOException e)
		{
			Log.i("ralvenia", "IOException");
			e.printStackTrace();
			return false;
		}
		catch (final NullPointerException e)
		{
			Log.i("ralvenia", "NullPointerException");
			e.printStackTrace();
			return false;
		}
		finally
		{
			// Shuts down on every path, so one task resolves one URL.
			this.httpClient.getConnectionManager().shutdown();
		}
		
		return true;
	}
	
	/**
	 * Run before the thread starts
	 */
	@Override
	protected final void onPreExecute()
	{
		if (this.progressDialog != null)
		{
			this.progressDialog.show();
		}
	}
	
	@Override
	protected final Object doInBackground(final Object... parameters)
	{
		// Runs off the UI thread; only the first string argument, the URL, is used.
		return this.resolveRedirect((String[])parameters);
	}
	
	@Override
	protected final void onPostExecute(final Object result)
	{
		if ((Boolean)result)
		{
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.redirectUrl));
			// NEW_TASK is needed because the activity is started from the application context
			// rather than from an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.appContext.startActivity(intent);
		}
		else
		{
			final LayoutDialog errorDialog = new LayoutDialog(this.activity);
			errorDialog.setOnDismissListener(new RedirectDismissListener(this));
			
			errorDialog.setup(R.layout.dialog_simple, R.drawable.icon_warning,
										this.resources.getString(R.string.dialog_error_retrieving_data_title),
										this.resources.getString(R.string.dialog_error_retrieving_data_body),
										13);
			errorDialog.show();
		}
		
		// Any exception from dismissing the progress dialog is swallowed.
		try
		{
			if (this.progressDialog != null)
			{
				this.progressDialog.dismiss();
			}
		}
		catch (final Exception e) {}
	}
}
