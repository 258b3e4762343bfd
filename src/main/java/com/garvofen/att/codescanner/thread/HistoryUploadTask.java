/*
 * Background task that posts history item ids to the history server, checks the XML reply with
 * XmlResultParser, and then, on the UI thread, copies titles and thumbnails from the static
 * XmlResultParser.items list into matching unedited rows of the item table. The background result
 * is only a success flag; the item data reaches onPostExecute through that static list. The
 * activity passed in must be a ScreenHistory, whose progress is hidden and whose list is refreshed
 * after every run, successful or not.
 */
package com.garvofen.att.codescanner.thread;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.AsyncTask;
import android.util.Log;

import com.garvofen.att.codescanner.DatabaseManager;
import com.garvofen.att.codescanner.DatabaseProvider;
import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.model.ProductInfo;
import com.garvofen.att.codescanner.parsing.XmlResultParser;
import com.garvofen.att.codescanner.screen.ScreenHistory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public final class HistoryUploadTask extends AsyncTask {
	//############################################################
	// variable
	//############################################################

	private Activity mActivity;
	private Context mAppContext;

	/**
	 * Built per task; sendHistoryIds shuts its connection manager down in finally, so the client
	 * serves a single request.
	 */
	private HttpClient mHttpClient;



	//############################################################
	// constructor
	//############################################################

	public HistoryUploadTask(final Activity activity) {
		super();

		this.mActivity = activity;
		this.mAppContext = activity.getApplicationContext();

		final BasicHttpParams params = new BasicHttpParams();
		
		// Redirects are not followed, and both socket and connect timeouts are 10 * 1000 ms, ten
		// seconds.
		HttpClientParams.setRedirecting(params, false);
		
		this.mHttpClient = new DefaultHttpClient(params);

		HttpConnectionParams.setSoTimeout(this.mHttpClient.getParams(), 10 * 1000);
		HttpConnectionParams.setConnectionTimeout(this.mHttpClient.getParams(), 10 * 1000);
	}



	//############################################################
	// method
	//############################################################

	private Boolean sendHistoryIds(final String... data) {
		try {
			final int length = data.length;

			final HttpPost httpPost = new HttpPost(this.mAppContext.getResources().getString(R.string.misc_server_address_history));

			final List<NameValuePair> list = new ArrayList<NameValuePair>(length);

			// Each id becomes its own "id" form field, so ids {"5","9"} encode as id=5&id=9 in
			// UTF-8.
			for (int i = 0; i < length; i++) {
				list.add(i, new BasicNameValuePair("id", data[i]));
			}

			httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));

			final HttpResponse response = this.mHttpClient.execute(httpPost);

			final String xmlData = EntityUtils.toString(response.getEntity());

			Log.d("codescanner", xmlData);

			final XmlResultParser dataParser = new XmlResultParser();

			// -1 from parseItems is treated as failure; any other count, including 0, yields true.
			final int items = dataParser.parseItems(xmlData);

			if (items == -1) {
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			Log.d("codescanner", "UnsupportedEncodingException");
			e.printStackTrace();
			return false;
		} catch (HttpResponseException e) { 
			Log.i("codescanner", "HttpResponseException");
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			Log.i("codescanner", "IOException");
			e.printStackTrace();
			return false;
		} catch (Throwable e) {		
			Log.e("codescanner", "Throwable", e);
			return false;
		} finally {
			this.mHttpClient.getConnectionManager().shutdown();
		}	

		return true;
	}



	//############################################################
	// event
	//############################################################

	@Override
	protected Object doInBackground(final Object... params) {
		// The cast works only when execute received a String[] itself; separate String arguments
		// arrive as an Object[] and throw ClassCastException.
		return this.sendHistoryIds((String[]) params);
	}

	@Override
	protected void onPostExecute(final Object result) {
		if ((Boolean) result) {
			Log.d("codescanner", "Updating " + XmlResultParser.items.size() + " elements");

			final DatabaseManager database = DatabaseProvider.getInstance(this.mAppContext);
		    
			for (int a = 0, count = XmlResultParser.items.size(); a < count; a++) {
				if (XmlResultParser.items.get(a) == null) {
					continue;
				}
						
				// Matches rows whose selected column equals the item's selected value, escaped as
				// an SQL literal, and that the user has not edited, so this update leaves
				// user-edited rows alone.
				Cursor tmpCursor = database.rawQuery2((SQLiteQueryBuilder.buildQueryString(false, "item", null, "selected = " + DatabaseUtils.sqlEscapeString(String.valueOf(((ProductInfo) XmlResultParser.items.get(a)).getSelected())) + " AND user_edited = 'false'", null, null, null, null)));
								
				if ((tmpCursor.getCount() > 0) && (XmlResultParser.items.get(a) != null)) {
					// Only the first matching row is updated, keyed by its _id.
					tmpCursor.moveToFirst();

					final String id = tmpCursor.getString(tmpCursor.getColumnIndex("_id"));
					
					// product title
					database.updateField(((ProductInfo) XmlResultParser.items.get(a)).getProductTitle(), "product_title", id, "_id", "item");
					
					// product thumb
					String tmpString = ((ProductInfo) XmlResultParser.items.get(a)).getThumbUrl();
					// An empty thumbnail URL keeps the stored thumb_url.
					if (tmpString.length() > 0) {
						database.updateField(tmpString, "thumb_url", id, "_id", "item");
					}
				}
				
				tmpCursor.close();
			}
			
			// Released once after all items, and only on the success path, where the instance was
			// obtained.
			DatabaseManager.release();
		}

		((ScreenHistory) this.mActivity).hideProgress();

		// reload the history
		((ScreenHistory) this.mActivity).refresh();
	}

	@Override
	protected void onPreExecute() {}
}
