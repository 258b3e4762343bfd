package com.garvofen.att.codescanner.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.garvofen.att.codescanner.DatabaseManager;
import com.garvofen.att.codescanner.DatabaseProvider;
import com.garvofen.att.codescanner.Ralvenia;
import com.garvofen.att.codescanner.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class Utils
{
	public static final String cameraDir = Environment
			.getExternalStorageDirectory().toString()
			+ "/DCIM/Camera";

	public static final String cameraDirHash = String.valueOf(cameraDir
			.toLowerCase().hashCode());

	/**
	 * Scales so the shorter side becomes 256 and the aspect ratio is kept. Example: 1024x768
	 * becomes 341x256. A square image goes through the else branch and becomes 256x256. Smaller
	 * images are enlarged.
	 */
	public static Bitmap scaleToThumbnail(Bitmap bitmap)
	{
		float aspectRatio = (float) bitmap.getWidth()
				/ (float) bitmap.getHeight();

		int maxLength = 256;

		Bitmap scaledBitmap;

		if (bitmap.getWidth() > bitmap.getHeight())
		{
			scaledBitmap = Bitmap.createScaledBitmap(bitmap,
					(int) (aspectRatio * maxLength), maxLength, true);
		}
		else
		{
			scaledBitmap = Bitmap.createScaledBitmap(bitmap, maxLength,
					(int) ((float) maxLength / aspectRatio), true);
		}

		return scaledBitmap;
	}

	/**
	 * Decodes in two passes. The first reads only the bounds; the second decodes using a
	 * power-of-two sample size. The stream is opened again because the first pass has consumed it.
	 * Any failure returns null.
	 */
	public static Bitmap decodeSampledUri(Uri uri, Context context)
	{
		ContentResolver resolver = context.getContentResolver();

		resolver.notifyChange(uri, null);
		InputStream uriStream;
		Bitmap decodedBitmap = null;
		try
		{
			uriStream = resolver.openInputStream(uri);
			BufferedInputStream content = new BufferedInputStream(uriStream);

			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(content, null, bounds);
			int width = bounds.outWidth;
			int height = bounds.outHeight;

			int targetLength = 256;
			int inSampleSize = 1;
			// Halves while both halves stay at least 256. Example: 2000x1500 goes to 1000x750,
			// then 500x375, giving inSampleSize 4.
			while (width / 2 >= targetLength && height / 2 >= targetLength)
			{
				width /= 2;
				height /= 2;
				inSampleSize *= 2;
			}

			content.close();

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = inSampleSize;
			uriStream = resolver.openInputStream(uri);
			decodedBitmap = BitmapFactory.decodeStream(
					new BufferedInputStream(uriStream), null, opts);
			uriStream.close();
		}
		catch (Throwable e)
		{
		}

		return decodedBitmap;
	}

	/**
	 * Same two-pass decode, using two separate HTTP requests. Only the first request sets the 30 s
	 * connect timeout. Any failure returns null.
	 */
	public static Bitmap downloadSampledBitmap(String url)
	{
		Bitmap decodedBitmap = null;
		try
		{
			final URL imageUrl = new URL(url);

			HttpURLConnection conn = (HttpURLConnection) imageUrl
					.openConnection();
			conn.setConnectTimeout(30000);
			conn.setDoInput(true);
			conn.connect();

			InputStream is = conn.getInputStream();
			BufferedInputStream content = new BufferedInputStream(is);

			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(content, null, bounds);
			int width = bounds.outWidth;
			int height = bounds.outHeight;

			int targetLength = 256;
			int inSampleSize = 1;
			while (width / 2 >= targetLength && height / 2 >= targetLength)
			{
				width /= 2;
				height /= 2;
				inSampleSize *= 2;
			}

			is.close();
			content.close();
			conn.disconnect();

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = inSampleSize;

			conn = (HttpURLConnection) imageUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			content = new BufferedInputStream(is);

			decodedBitmap = BitmapFactory.decodeStream(content, null, opts);
			content.close();
			conn.disconnect();
		}
		catch (Throwable e)
		{
		}

		return decodedBitmap;
	}

	/**
	 * Example 800x480: cropWidth 320, cropHeight 240, left 240, top 130, giving Rect(240, 130,
	 * 560, 370). The +10 places the box 10 px below the vertical centre.
	 */
	public static Rect computeCropRect(int width, int height)
	{
		// The crop width follows the longer side, the crop height the shorter one
		int shortSide = width;
		int longSide = height;
		// When both sides are equal, width is taken as the long side.
		if (longSide <= shortSide)
		{
			longSide = width;
			shortSide = height;
		}

		int cropWidth;
		if (longSide < 480)
		{
			cropWidth = 180;
		}
		else if (longSide == 480)
		{
			cropWidth = 240;
		}
		else
		{
			cropWidth = 320;
		}

		int cropHeight = 240;
		if (shortSide < 320)
		{
			cropHeight = 120;
		}
		else if (shortSide == 320 || shortSide == 360)
		{
			cropHeight = 180;
		}

		int leftOffset = (longSide - cropWidth) / 2;
		int topOffset = (shortSide - cropHeight) / 2 + 10;

		return new Rect(leftOffset, topOffset, leftOffset + cropWidth,
				topOffset + cropHeight);
	}

	/**
	 * Returns "" when the key matches no string resource, because getString throws for an unknown
	 * id and the catch handles it.
	 */
	public static String getStringResource(Context context, String stringKey)
	{
		String string = "";

		try
		{
			Resources res = context.getResources();
			int id = res.getIdentifier(stringKey, "string", context
					.getPackageName());
			string = res.getString(id);
		}
		catch (Exception e)
		{
			string = new String("");
		}

		return string;
	}

	/**
	 * The values taken from resources carry the parameter names. profileId and the four status
	 * fields are appended without encoding. URLEncoder.encode throws on a null field, and that
	 * sends the method to the fallback.
	 */
	public static String buildRedirectUrl(String barcode, Resources resources,
			boolean withSocket)
	{
		try
		{
			String encodedBarcode = URLEncoder.encode(barcode, "UTF-8");

			String url = (resources.getString(R.string.misc_server_address_redirection))
					+ resources.getString(R.string.url_parameter_uuid)
					+ Ralvenia.profileId
					+ resources.getString(R.string.url_parameter_flavor)
					+ resources.getString(R.string.app_name_url)
					+ resources.getString(R.string.url_parameter_format)
					+ URLEncoder.encode(Ralvenia.barcode, "UTF-8")
					+ resources.getString(R.string.url_parameter_content)
					+ encodedBarcode
					+ resources.getString(R.string.url_parameter_type)
					+ URLEncoder.encode(Ralvenia.barcodeType, "UTF-8")
					+ resources.getString(R.string.url_parameter_os)
					+ URLEncoder.encode(Ralvenia.deviceId, "UTF-8")
					+ resources.getString(R.string.url_parameter_osvers)
					+ URLEncoder.encode(Ralvenia.userId, "UTF-8")
					+ resources.getString(R.string.url_parameter_brand)
					+ URLEncoder.encode(Ralvenia.serverUrl, "UTF-8")
					+ resources.getString(R.string.url_parameter_model)
					+ URLEncoder.encode(Ralvenia.appVersion, "UTF-8")
					+ resources.getString(R.string.url_parameter_version)
					+ URLEncoder.encode(Ralvenia.sessionToken, "UTF-8")
					+ resources.getString(R.string.url_parameter_build)
					+ URLEncoder.encode(Ralvenia.carrierName, "UTF-8")
					+ resources.getString(R.string.url_parameter_language)
					+ URLEncoder.encode(Ralvenia.imei, "UTF-8")
					+ resources.getString(R.string.url_parameter_country)
					+ resources.getString(R.string.url_parameter_currency)
					+ resources.getString(R.string.url_parameter_screen_size)
					+ URLEncoder.encode(Ralvenia.locale, "UTF-8")
					+ resources.getString(R.string.url_parameter_longitude)
					+ Ralvenia.pendingStatus
					+ resources.getString(R.string.url_parameter_latitude)
					+ Ralvenia.failedStatus
					+ resources.getString(R.string.url_parameter_cellid)
					+ Ralvenia.statusMessage
					+ resources.getString(R.string.url_parameter_lac)
					+ Ralvenia.errorMessage;

			if (withSocket)
			{
				url += resources.getString(R.string.url_parameter_socket);
			}

			// The three extra parameters are added only when a tag was detected.
			if (Ralvenia.tagDetected)
			{
				barcode = url + resources.getString(R.string.url_parameter_zipcode)
						+ URLEncoder.encode(Ralvenia.responseCode, "UTF-8")
						+ resources.getString(R.string.url_parameter_age)
						+ URLEncoder.encode(Ralvenia.requestId, "UTF-8")
						+ resources.getString(R.string.url_parameter_gender)
						+ URLEncoder.encode(Ralvenia.sessionKey, "UTF-8");
			}
			else
			{
				barcode = url;
			}
		}
		catch (Throwable e)
		{
		}

		// Falls back to the unchanged input when the URL cannot be built
		return barcode;
	}

	/**
	 * Inserts only when queryDuplicate finds no history entry whose selected text matches,
	 * ignoring case. The item row comes first because the history row stores its generated id.
	 */
	public static void saveHistoryItem(Context context, String thumb_url,
			String product_title, String date, String hour, String selected,
			String type)
	{
		DatabaseManager manager = DatabaseProvider.getInstance(context
				.getApplicationContext());

		Object[] duplicateInfo = queryDuplicate(selected, context);

		if (!((Boolean) duplicateInfo[0]).booleanValue())
		{
			ContentValues dcvs = new ContentValues();
			dcvs.put("thumb_url", thumb_url);
			dcvs.put("product_title", product_title);
			dcvs.put("date", date);
			dcvs.put("hour", hour);
			dcvs.put("real_date", date + " @ " + hour);
			dcvs.put("selected", selected);
			dcvs.put("best_offer_url", "");
			dcvs.put("starred", Integer.valueOf(0));
			dcvs.put("type", type);
			dcvs.put("user_edited", "false");

			// thumb_url values other than these leave the icon column unset.
			if (thumb_url.equals("TEL"))
				dcvs.put("icon", "call");
			else if (thumb_url.equals("VCARD"))
				dcvs.put("icon", "vcard");
			else if (thumb_url.equals("SMS"))
				dcvs.put("icon", "sms");
			else if (thumb_url.equals("URL") || thumb_url.equals("URL-INDI"))
				dcvs.put("icon", "url");
			else if (thumb_url.equals("VCARD-INDI"))
				dcvs.put("icon", "vcard_indi");
			else if (thumb_url.equals("NOTES"))
				dcvs.put("icon", "notes");

			long itemId = manager.insertRow(dcvs, "item");

			ContentValues hcvs = new ContentValues();
			hcvs.put("item_id", Long.valueOf(itemId));

			manager.insertRow(hcvs, "history");

			String rowId = (String) duplicateInfo[1];

			// Set only when history held more than 100 entries. The item removed is the one
			// referenced by the last row of getHistory.
			if (rowId != null)
			{
				manager.deleteWhere(rowId, "_id", "item");
			}

			com.garvofen.att.codescanner.DatabaseManager.release();
		}
	}

	public static boolean isNetworkAvailable(Context con)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Returns {duplicate found, last item id when history holds more than 100
	 * entries}.
	 */
	private static Object[] queryDuplicate(String selected, Context context)
	{
		DatabaseManager manager = DatabaseProvider.getInstance(context);

		Cursor cursor = manager.getHistory();
		int results = cursor.getCount();
		boolean duplicate = false;
		String itemId = "";
		// The loop does not stop at a match, so itemId ends as the last row's item id, which is
		// the value returned in info[1].
		for (int i = 0; i < results; ++i)
		{
			cursor.moveToPosition(i);
			itemId = cursor.getString(cursor.getColumnIndex("item_id"));

			Cursor queryCursor = manager
					.rawQuery2(SQLiteQueryBuilder.buildQueryString(false,
							"item", null, "_id = " + itemId, null, null, null,
							null));
			queryCursor.moveToFirst();
			String sel = queryCursor.getString(queryCursor
					.getColumnIndex("selected"));

			// A null on either side throws here; the catch only logs, and that row does not count
			// as a duplicate.
			try
			{
				if (selected.compareToIgnoreCase(sel) == 0)
				{
					duplicate = true;
				}
			}
			catch (Throwable e)
			{
				if (selected != null)
					Log.d("ralvenia", selected);
				if (sel != null)
					Log.d("ralvenia", sel);
			}
			queryCursor.close();
		}
		cursor.close();

		com.garvofen.att.codescanner.DatabaseManager.release();

		Object[] info = new Object[2];
		info[0] = Boolean.valueOf(duplicate);
		if (results > 100)
			info[1] = itemId;
		return info;
	}

	/**
	 * "" maps to 0, SMS to 1, NOTES to 3 and TEL to 4. Only the two combined literals map to 2 and
	 * 5. Any other input, including plain "URL" or "VCARD", maps to 6.
	 */
	public static final int typeCodeOf(String thumbUrl)
	{
		String kind = thumbUrl.equals("") ? "none"
				: thumbUrl.equals("SMS") ? "sms"
						: thumbUrl.equals("URL' OR thumb_url='URL-INDI") ? "url"
								: thumbUrl.equals("NOTES") ? "notes"
										: thumbUrl.equals("TEL") ? "tel"
												: thumbUrl
														.equals("VCARD' OR thumb_url='VCARD-INDI") ? "vcard"
														: "";

		return (kind.equals("none")) ? 0 : (kind.equals("sms")) ? 1
				: (kind.equals("url")) ? 2
						: (kind.equals("notes")) ? 3
								: (kind.equals("tel")) ? 4
										: (kind.equals("vcard")) ? 5 : 6;
	}

	/**
	 * Returns null when the drawable cannot be found or decoded.
	 */
	public static Bitmap loadDrawable(Context context, String iconName)
	{
		Bitmap bitmap = null;

		try
		{
			Resources res = context.getResources();
			int id = res.getIdentifier(iconName, "drawable", context
					.getPackageName());

			bitmap = BitmapFactory.decodeResource(res, id);
		}
		catch (Exception e)
		{
		}

		return bitmap;
	}

	/**
	 * Unlike queryDuplicate, the match is case-sensitive. Returns the item _id of the first match,
	 * or -1 if none matches.
	 */
	public static long findItemId(Context context, String selected)
	{
		boolean duplicate = false;
		DatabaseManager manager = DatabaseProvider.getInstance(context);
		Cursor cursor = manager.getHistoryBySelection(selected);

		long results = -1;
		String select = null;

		int histories = cursor.getCount();

		for (int i = 0; i < histories; i++)
		{
			cursor.moveToPosition(i);
			String itemId = cursor.getString(cursor.getColumnIndex("item_id"));

			Cursor historyCursor = manager
					.rawQuery2(SQLiteQueryBuilder.buildQueryString(false,
							"item", null, "_id = " + itemId, null, null, null,
							null));
			historyCursor.moveToFirst();

			select = historyCursor.getString(historyCursor
					.getColumnIndex("selected"));

			if (select.equals(selected))
			{
				duplicate = true;
				results = historyCursor.getInt(historyCursor
						.getColumnIndex("_id"));
				historyCursor.close();
				break;
			}
			else
			{
				historyCursor.close();
			}
		}

		cursor.close();

		com.garvofen.att.codescanner.DatabaseManager.release();

		return (duplicate) ? results : -1;
	}

}
