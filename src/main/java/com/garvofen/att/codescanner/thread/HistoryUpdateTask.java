/*
 * Sends stored item ids to the history server in one form POST, parses the XML reply into
 * XmlItemParser.items, and writes the returned titles and thumbnails back into matching local
 * rows. postIds runs on the background thread and only reports success; onPostExecute, on the UI
 * thread, reads the static items list, updates the database, then hides the progress indicator and
 * refreshes the history screen on every outcome. The activity passed in must be a ScreenHistory.
 */
package com.garvofen.att.codescanner.thread;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.AsyncTask;
import android.util.Log;

import com.garvofen.att.codescanner.DatabaseAccess;
import com.garvofen.att.codescanner.DatabaseAccessProvider;
import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.model.ScanItem;
import com.garvofen.att.codescanner.parsing.XmlItemParser;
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

public final class HistoryUpdateTask extends AsyncTask {
	private Activity activity;
	private Context appContext;
	private HttpClient httpClient;

	public HistoryUpdateTask(final Activity activity) {
		this.activity = activity;
		this.appContext = activity.getApplicationContext();

		final HttpParams httpParams = new BasicHttpParams();
		// Redirects are not followed, so a redirect reply's own body is what gets parsed.
		HttpClientParams.setRedirecting(httpParams, false);
		this.httpClient = new DefaultHttpClient(httpParams);
		HttpConnectionParams.setSoTimeout(this.httpClient.getParams(), 10000);
		HttpConnectionParams.setConnectionTimeout(this.httpClient.getParams(), 10000);
	}

	/**
	 * Every argument becomes one repeated "id" form field; example: ids "4" and "9" are sent UTF-8
	 * encoded as id=4&id=9.
	 */
	private Boolean postIds(final String... parameters) {
		final int numberOfIds = parameters.length;

		final HttpPost httpPostRequest = new HttpPost(this.appContext.getResources().getString(R.string.misc_server_address_history));

		final List nameValuePairs = new ArrayList(numberOfIds);

		for (int i = 0; i < numberOfIds; ++i) {
			final String id = parameters[i];
			nameValuePairs.add(i, new BasicNameValuePair("id", id));
		}

		try {
			httpPostRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			final HttpResponse httpResponse = this.httpClient.execute(httpPostRequest);
			final String responseBody = EntityUtils.toString(httpResponse.getEntity());

			Log.d("ralvenia", responseBody);

			final XmlItemParser parser = new XmlItemParser();
			// Only a return of -1 is treated as failure; any other count, including 0, succeeds.
			final int attendeesCount = parser.parse(responseBody);

			if (attendeesCount == -1) {
				return false;
			}
		} catch (final UnsupportedEncodingException e) {
			Log.d("ralvenia", "UnsupportedEncodingException");
			e.printStackTrace();
			return false;
		} catch (final HttpResponseException e) {
			Log.i("ralvenia", "HttpResponseException");
			e.printStackTrace();
			return false;
		} catch (final IOException e) {
			Log.i("ralvenia", "IOException");
			e.printStackTrace();
			return false;
		} finally {
			// Shuts the client down on every path, so the task serves one request.
			this.httpClient.getConnectionManager().shutdown();
		}

		return true;
	}

	/**
	 * Run before the thread starts
	 */
	@Override
	protected final void onPreExecute() {
	}

	@Override
	protected final Object doInBackground(final Object... parameters) {
		// The string arguments are the ids to send.
		return this.postIds((String[]) parameters);
	}

	@Override
	protected final void onPostExecute(final Object result) {
		// Skipped entirely on failure, leaving the database untouched.
		if ((Boolean) result) {
			Log.d("ralvenia", "Updating " + XmlItemParser.items.size() + " elements");

			final DatabaseAccess databaseAccess = DatabaseAccessProvider.getInstance(this.appContext);

			final int size = XmlItemParser.items.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					if (XmlItemParser.items.get(i) != null) {
						// Finds local rows whose selected value equals the returned item's,
						// escaped as an SQL literal, and whose user_edited is 'false', so rows the
						// user edited are not overwritten.
						final Cursor cursor = databaseAccess.rawQuery2(SQLiteQueryBuilder.buildQueryString(false, "item", null, "selected = "
								+ DatabaseUtils.sqlEscapeString(String.valueOf(((ScanItem) XmlItemParser.items.get(i)).getSelected()))
								+ " AND user_edited = 'false'", null, null, null, null));
						final int cursorCount = cursor.getCount();
						// Only the first matching row is updated even if several match.
						if (cursorCount > 0) {
							if (XmlItemParser.items.get(i) != null) {
								cursor.moveToFirst();
								final String rowId = cursor.getString(cursor.getColumnIndex("_id"));
								// The returned title goes into product_title of that row, matched
								// by _id.
								databaseAccess.updateWhere(((ScanItem) XmlItemParser.items.get(i)).getTitle(), "product_title", rowId,
										"_id", "item");
								final String imageUrl = ((ScanItem) XmlItemParser.items.get(i)).getThumbUrl();
								// An empty thumbnail URL leaves the stored thumb_url unchanged.
								if (imageUrl.length() > 0) {
									databaseAccess.updateWhere(imageUrl, "thumb_url", rowId, "_id", "item");
								}
							}
						}
						// Closed for each item whether or not a row matched.
						cursor.close();
					}
				}
			}

			// Released only after a successful update pass.
			DatabaseAccess.release();
		}

		((ScreenHistory) this.activity).hideUpdateProgress();

		((ScreenHistory) this.activity).refreshHistory();
	}
}
