/*
 * Background task that sends scan ids to a history server and applies the returned titles and
 * types to the local item table. doInBackground POSTs every string argument as a repeated id form
 * field and parses the XML reply with ParseXmlHistoryUpdate. It succeeds only if both the request
 * and the parse succeed, and the parsed items stay in the static ParseXmlHistoryUpdate.sItem.
 * onPostExecute, on the UI thread, reads that list to update matching rows, then tells the calling
 * screen to finish and reload.
 */
package com.garvofen.att.codescanner.thread;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.AsyncTask;
import android.util.Log;

import com.garvofen.att.codescanner.DatabaseHandler;
import com.garvofen.att.codescanner.Manager;
import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.parsing.ParseXmlHistoryUpdate;
import com.garvofen.att.codescanner.screen.ScreenHistory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ThreadHistoryUpdater extends AsyncTask<String, Integer, Boolean> {

	private Activity mActivity;
	private Context mContext;
	private HttpClient mClient;

	/**
	 * 
	 * @param aCallerActivity
	 */
	public ThreadHistoryUpdater(Activity aCallerActivity) {
		mActivity = aCallerActivity;
		mContext = mActivity.getApplicationContext();
		initHttpParams();
	}

	/**
	 * Initialize the different timeout values for threads
	 */
	private void initHttpParams() {
		final int timeout = 10000;
		
		HttpParams params = new BasicHttpParams();
		// Redirects are turned off, so a redirect reply is returned as is and its body goes to the
		// parser.
		HttpClientParams.setRedirecting(params, false);
		mClient = new DefaultHttpClient(params);
		HttpConnectionParams.setSoTimeout(mClient.getParams(), timeout);
		HttpConnectionParams.setConnectionTimeout(mClient.getParams(), timeout);
	}
	
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(String... params) {
		int paramsLength = params.length;
		HttpPost postMethod = new HttpPost(mContext.getResources().getString(R.string.misc_server_address_history));

		List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>(paramsLength);
		for (int i = 0; i < paramsLength; i++) {
			// Every argument becomes its own id pair, so three ids are sent as id=a&id=b&id=c in
			// one request.
			formParams.add(i, new BasicNameValuePair("id", params[i]));
		}
			
		try {
			postMethod.setEntity(new UrlEncodedFormEntity(formParams, "UTF-8"));
			HttpResponse response = mClient.execute(postMethod);
		
			String readXml = EntityUtils.toString(response.getEntity());
			Log.d("ralvenia", readXml);
			
			ParseXmlHistoryUpdate parserHismobUpdate = new ParseXmlHistoryUpdate();
			
			// The parser's -1 makes the task result false, so onPostExecute skips the database
			// step.
			if (parserHismobUpdate.parse(readXml) == -1) {
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			Log.d("ralvenia", "UnsupportedEncodingException");
			e.printStackTrace();
			return false;
		} catch (HttpResponseException e) {
			Log.i("ralvenia", "HttpResponseException");
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			Log.i("ralvenia", "IOException");
			e.printStackTrace();
			return false;
		} finally {
			mClient.getConnectionManager().shutdown();
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Whatever the result, the caller is afterwards cast to ScreenHistory and asked to finish
		// the update and reload its list, so this task must be started from that screen.
		if (result) {
			Log.d("ralvenia", "Updating");
			DatabaseHandler dbHandler = Manager.getDataBaseHandler(mContext);
			int sItemSize = ParseXmlHistoryUpdate.sItem.size();
			String query;
			
			if (sItemSize > 0) {
				for (int i = 0; i < sItemSize; i++) {		
					String content = ParseXmlHistoryUpdate.sItem.get(i).getContent();
					// Content is quoted and escaped with sqlEscapeString before being spliced into
					// the WHERE clause. The clause also requires user_edited to be the string
					// 'false', so rows the user changed are left alone.
					String selected = content == null ? "null" : DatabaseUtils.sqlEscapeString(content);
					
					query = SQLiteQueryBuilder.buildQueryString(false, "item", null, "selected = " + 
							selected + " AND " +
							"user_edited" + " = " + "'false'", null, null, null, null);
					
					Cursor c = dbHandler.read(query);

					// Only the first matching row is updated, even if several rows share the same
					// selected value.
					if (c.getCount() > 0) {
						c.moveToFirst();
						String scanId = c.getString(c.getColumnIndex("_id"));
						
						String title = ParseXmlHistoryUpdate.sItem.get(i).getTitle();
						
						dbHandler.update(title, "product_title", 
								scanId, "_id", "item");
						
						String type = ParseXmlHistoryUpdate.sItem.get(i).getType();
						// The type, already mapped to URL-INDI or VCARD-INDI by the parser, is
						// stored in thumb_url only when non-empty; otherwise the existing value is
						// kept.
						if (type.length() > 0) {
							dbHandler.update(type, "thumb_url", 
									scanId, "_id", "item");
						}
					}

					c.close();
				}
			}
			dbHandler.close();
		} else {
			Log.d("ralvenia", "No update");
		}
		((ScreenHistory)mActivity).updateFinish();
		((ScreenHistory)mActivity).reloadList();
	}
}
