package com.garvofen.att.codescanner.utils;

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
import android.os.Environment;
import android.util.Log;

import com.garvofen.att.codescanner.DatabaseAdapter;
import com.garvofen.att.codescanner.DatabaseProvider;
import com.garvofen.att.codescanner.Ralvenia;
import com.garvofen.att.codescanner.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 
 * Code Scanner Utils
 * 
 */
public final class CodeScannerUtils {

    /**
     * Directory where pictures are stored
     */
    public final static String cameraDir = new StringBuilder(Environment
            .getExternalStorageDirectory().toString()).append(
            "/DCIM/Camera").toString();
    /**
     * Hash of directory where pictures are stored
     */
    public final static String cameraDirHash = String.valueOf(cameraDir
            .toLowerCase().hashCode());

    public static long findItemId(final Context context, final String selectedCode) {

        // Returns -1 when no history row's item has a selected value exactly equal to
        // selectedCode. The comparison is case-sensitive.
        long currItemId = -1;
        final DatabaseAdapter db = DatabaseProvider
                .getDatabase(context);
        final Cursor cursor = db.queryHistory(selectedCode);
        final int cursorCount = cursor.getCount();
        for (int i = 0; i < cursorCount; i++) {
            cursor.moveToPosition(i);
            final String itemId = cursor.getString(cursor
                    .getColumnIndex("item_id"));
            final Cursor itemCursor = db.rawQuery(SQLiteQueryBuilder
                    .buildQueryString(false, "item", null, "_id = " + itemId,
                            null, null, null, null));
            itemCursor.moveToFirst();
            final String itemSelected = itemCursor.getString(itemCursor
                    .getColumnIndex("selected"));
            // Stops at the first match in history cursor order, so duplicates resolve to the
            // earliest row returned by queryHistory.
            if (itemSelected.equals(selectedCode)) {
                // item already exists: returns current item's id
                currItemId = itemCursor
                        .getInt(itemCursor.getColumnIndex("_id"));
                itemCursor.close();
                break;
            } else {
                itemCursor.close();
            }
        }
        cursor.close();
        // The shared database is closed before returning, so callers must not rely on it staying
        // open.
        DatabaseAdapter.closeDatabase();
        return currItemId;
    }

    /**
     * Downloads an image from the specified {@code url} parameter and returns
     * it as a {@code Bitmap}
     * 
     * @param url the image's url
     * @return the downloaded image
     */
    public static Bitmap downloadBitmap(final String url) {
        // Returns null on any failure: a bad URL, a connection or read error, or data
        // BitmapFactory cannot decode.
        Bitmap bmp = null;
        try {
            final URL src = new URL(url);
            final HttpURLConnection conn = (HttpURLConnection) src
                    .openConnection();
            conn.setDoInput(true);
            try {
                conn.connect();
                final InputStream is = conn.getInputStream();
                try {
                    bmp = BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
            } finally {
                conn.disconnect();
            }
        } catch (final Throwable t) {
            t.printStackTrace();
        }
        return bmp;
    }

    /**
     * Worked example: 800x480 gives long 800 and short 480, so the square is 320x240, marginX
     * (800-320)/2 = 240, marginY (480-240)/2+10 = 130, giving Rect(240, 130, 560, 370). A 320x240
     * input gives Rect(70, 70, 250, 190).
     */
    public static Rect computeScanRect(final int width, final int height) {
        Rect scanSquare = null;
        final int screenMetric_1 = width;
        final int screenMetric_2 = height;
        // The rectangle is always laid out landscape, with x along the longer side, whichever
        // argument is larger. Equal width and height give the same value to both metrics.
        final int screenLongMetric = screenMetric_1 > screenMetric_2 ? screenMetric_1
                : screenMetric_2;
        final int screenShortMetric = screenMetric_1 > screenMetric_2 ? screenMetric_2
                : screenMetric_1;
        int sqSize_1;
        int sqSize_2;
        if (screenShortMetric < 320) {
            sqSize_2 = 120;
            if (screenLongMetric < 480)
                sqSize_1 = 180;
            else if (screenLongMetric == 480)
                sqSize_1 = 240;
            else
                sqSize_1 = 320;
        } else {
            // Only a short side of exactly 320 or 360 gets 180. Any other value of 320 or above,
            // such as 340 or 480, gets 240.
            if (screenShortMetric == 320 || screenShortMetric == 360)
                sqSize_2 = 180;
            else
                sqSize_2 = 240;

            if (screenLongMetric < 480)
                sqSize_1 = 180;
            else if (screenLongMetric == 480)
                sqSize_1 = 240;
            else
                sqSize_1 = 320;
        }
        int marginX = (screenLongMetric - sqSize_1) / 2;
        // The extra 10 moves the square 10 pixels below the vertical centre. With the sizes above,
        // neither margin goes negative for any long side of 180 or more and short side of 120 or
        // more.
        int marginY = (screenShortMetric - sqSize_2) / 2 + 10;

        scanSquare = new Rect(marginX, marginY, marginX + sqSize_1, marginY
                + sqSize_2);
        return scanSquare;
    }

    /**
     * Gets a resource string
     * 
     * @param context the context
     * @param resourceName the resource name
     * @param defType the resource type
     * @return the resource string
     */
    public static String getResourceString(final Context context,
            final String resourceName, final String defType) {
        String resourceString;
        try {
            final Resources res = context.getResources();
            // getIdentifier returns 0 for an unknown name or type, and getString(0) then throws.
            // In that case the method returns an empty string.
            final int resId = res.getIdentifier(resourceName, defType,
                    context.getPackageName());
            resourceString = res.getString(resId);
        } catch (final Exception e) {
            resourceString = new String("");
        }
        return resourceString;
    }

    /**
     * Builds the redirect URL based on the item's information and the global
     * application settings
     * 
     * @param originalUrl the original url from the QR code
     * @param res the resources
     * @param hasBrowser {@code true} to append the socket parameter,
     *            {@code false} otherwise
     * @return the redirect url
     */
    public static String buildRedirectUrl(final String originalUrl,
            final Resources res, final boolean hasBrowser) {
        // If any step throws, the caller gets originalUrl unchanged. This includes a null
        // Ralvenia string field reaching URLEncoder.encode.
        String redirectUrlBuilder = originalUrl;
        try {
            final String encodedUrl = URLEncoder.encode(originalUrl, "UTF-8");
            // String fields are URL-encoded as UTF-8. uuid, longitude, latitude, cellId and lac
            // are appended as they are.
            redirectUrlBuilder = new StringBuilder(res
                    .getString(R.string.misc_server_address_redirection))
                    .append(res.getString(R.string.url_parameter_uuid))
                    .append(Ralvenia.uuid)
                    .append(res.getString(R.string.url_parameter_flavor))
                    .append(res.getString(R.string.app_name_url))
                    .append(res.getString(R.string.url_parameter_format))
                    .append(URLEncoder.encode(Ralvenia.format, "UTF-8"))
                    .append(res.getString(R.string.url_parameter_content))
                    .append(encodedUrl)
                    .append(res.getString(R.string.url_parameter_type))
                    .append(URLEncoder.encode(Ralvenia.type, "UTF-8"))
                    .append(res.getString(R.string.url_parameter_os))
                    .append(URLEncoder.encode(Ralvenia.os, "UTF-8"))
                    .append(res.getString(R.string.url_parameter_osvers))
                    .append(URLEncoder.encode(Ralvenia.osVersion, "UTF-8"))
                    .append(res.getString(R.string.url_parameter_brand))
                    .append(URLEncoder.encode(Ralvenia.brand, "UTF-8"))
                    .append(res.getString(R.string.url_parameter_model))
                    .append(URLEncoder.encode(Ralvenia.model, "UTF-8"))
                    .append(res.getString(R.string.url_parameter_version))
                    .append(URLEncoder.encode(Ralvenia.version, "UTF-8"))
                    .append(res.getString(R.string.url_parameter_build))
                    .append(URLEncoder.encode(Ralvenia.build, "UTF-8"))
                    .append(res.getString(R.string.url_parameter_language))
                    .append(URLEncoder.encode(Ralvenia.language, "UTF-8"))
                    .append(res.getString(R.string.url_parameter_country))
                    .append(res.getString(R.string.url_parameter_currency))
                    .append(res.getString(R.string.url_parameter_screen_size))
                    .append(URLEncoder.encode(Ralvenia.screenSize, "UTF-8"))
                    .append(res.getString(R.string.url_parameter_longitude))
                    .append(Ralvenia.longitude)
                    .append(res.getString(R.string.url_parameter_latitude))
                    .append(Ralvenia.latitude)
                    .append(res.getString(R.string.url_parameter_cellid))
                    .append(Ralvenia.cellId)
                    .append(res.getString(R.string.url_parameter_lac))
                    .append(Ralvenia.lac).toString();

            // adds the socket parameter only when requested
            if (hasBrowser)
                redirectUrlBuilder = new StringBuilder(redirectUrlBuilder)
                        .append(res.getString(R.string.url_parameter_socket))
                        .toString();
            // The profile parameters always follow the optional socket parameter.
            if (Ralvenia.profileEnabled) {
                redirectUrlBuilder = new StringBuilder(redirectUrlBuilder)
                        .append(res.getString(R.string.url_parameter_zipcode))
                        .append(URLEncoder.encode(Ralvenia.zipCode, "UTF-8"))
                        .append(res.getString(R.string.url_parameter_age))
                        .append(URLEncoder.encode(Ralvenia.age, "UTF-8"))
                        .append(res.getString(R.string.url_parameter_gender))
                        .append(URLEncoder.encode(Ralvenia.gender, "UTF-8"))
                        .toString();
            }
        } catch (final Throwable e) {
            // converts to original full URL
            redirectUrlBuilder = originalUrl;
        }
        return redirectUrlBuilder;
    }

    /**
     * Insert the scanned item's information into the SQLite database, unless
     * an item with the same code value already exists. When more than 100
     * history records were checked, the last checked item is removed
     * 
     * @param c the context
     * @param productId the product's id
     * @param productTitle the product's title
     * @param currentDate the current date
     * @param currentHour the current hour
     * @param codeValue the code's value
     * @param codeType the code's type
     */
    public static void insertItem(final Context c, final String productId,
            final String productTitle, final String currentDate,
            final String currentHour, final String codeValue,
            final String codeType) {

        final DatabaseAdapter db = DatabaseProvider
                .getDatabase(c.getApplicationContext());
        // checks if item is already in the database
        final Object[] returnArray = CodeScannerUtils.checkItemExists(
                codeValue, c);
        // Nothing is written when a case-insensitive match already exists.
        if (!(Boolean) returnArray[0]) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("thumb_url", productId);
            contentValues.put("product_title", productTitle);
            contentValues.put("date", currentDate);
            contentValues.put("hour", currentHour);
            contentValues.put("real_date", new StringBuilder(currentDate)
                    .append(" @ ").append(currentHour).toString());
            contentValues.put("selected", codeValue);
            contentValues.put("best_offer_url", "");
            contentValues.put("starred", 0);
            contentValues.put("type", codeType);
            contentValues.put("user_edited", "false");
            // The icon depends on productId, not codeType. Any other productId leaves the icon
            // column out of the insert.
            if (productId.equals("TEL"))
                contentValues.put("icon", R.drawable.call);
            else if (productId.equals("VCARD"))
                contentValues.put("icon", R.drawable.vcard);
            else if (productId.equals("SMS"))
                contentValues.put("icon", R.drawable.sms);
            else if (productId.equals("URL") || productId.equals("URL-INDI"))
                contentValues.put("icon", R.drawable.url);
            else if (productId.equals("VCARD-INDI"))
                contentValues.put("icon", R.drawable.vcard_indi);
            else if (productId.equals("NOTES"))
                contentValues.put("icon", R.drawable.notes);

            // inserts scanned item into DB, and return new inserted row id:
            // needed for history table
            final long itemId = db.insert(contentValues, "item");

            final ContentValues histContentValues = new ContentValues();
            histContentValues.put("item_id", itemId);
            // inserts item's history into the DB
            db.insert(histContentValues, "history");

            // need to update item table
            final String oldItemId = (String) returnArray[1];
            // The old item row is removed only after the new item is inserted, and only when
            // checkItemExists found more than 100 history rows.
            if (oldItemId != null) {
                db.removeRow(oldItemId, "_id", "item");
            }
            DatabaseAdapter.closeDatabase();
        }
    }

    /**
     * Gets the state of the telephony connection
     * 
     * @return {@code true} if there is an active network connection,
     *         {@code false} otherwise
     */
    public static boolean isNetworkAvailable(final Context ctx) {
        final ConnectivityManager conManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result reflects only the current default network and says nothing about reaching a
        // particular server.
        final NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Checks if an item is already in the database by comparing its scanned
     * value
     * 
     * @param itemName the scanned code's value
     * @param context the context to use to open the db
     * @return an {@link Object}[] containing 2 fields: the first field contains
     *         a boolean indicating whether the item is already in the DB, the
     *         second field contains the last checked item's row id if more
     *         than 100 history records were checked, or {@code null}
     *         otherwise
     */
    private static Object[] checkItemExists(final String itemName,
            final Context context) {
        boolean itemExists = false;
        int checkedRows = 0;
        String itemId = "";
        final Object[] returnArray = new Object[2];

        // retrieves item from database
        final DatabaseAdapter db = DatabaseProvider.getDatabase(context);
        final Cursor historyCursor = db.queryAllHistory();
        final int rowCount = historyCursor.getCount();
        // Every history row is visited, even after a match, so checkedRows always equals the full
        // history count. itemId ends as the item_id of the last row in cursor order.
        for (int i = 0; i < rowCount; i++) {
            historyCursor.moveToPosition(i);
            // retrieves item's row id from the history
            itemId = historyCursor.getString(historyCursor
                    .getColumnIndex("item_id"));
            // retrieves item from item table
            final Cursor itemCursor = db.rawQuery(SQLiteQueryBuilder
                    .buildQueryString(false, "item", null, "_id = " + itemId,
                            null, null, null, null));
            itemCursor.moveToFirst();
            // retrieved scanned value from item table
            final String selectedItemName = itemCursor.getString(itemCursor
                    .getColumnIndex("selected"));
            checkedRows++;
            // The match ignores case, unlike findItemId. A null value on either side throws inside
            // the comparison and is only logged, so that row counts as no match.
            try {
                // checking if strings are equal ignoring case
                if (itemName.compareToIgnoreCase(selectedItemName) == 0)
                    itemExists = true;
            } catch (final Throwable t) {
                if (itemName != null)
                    Log.d("ralvenia", itemName);
                if (selectedItemName != null)
                    Log.d("ralvenia", selectedItemName);
            }
            itemCursor.close();
        }
        historyCursor.close();
        DatabaseAdapter.closeDatabase();
        returnArray[0] = itemExists;
        // The trim candidate is returned only when the history held more than 100 rows. A history
        // of exactly 100 rows still returns null here.
        if (checkedRows > 100)
            returnArray[1] = itemId;
        return returnArray;
    }

    /**
     * Retrieves an integer code for every possible type of code that can be
     * scanned
     * 
     * @param codeType string indicating the code type
     * @return the integer code corresponding to the code type
     */
    public static final int getTypeCode(final String codeType) {
        // The match is exact and case-sensitive. An empty string maps to 0 and any unlisted value
        // maps to 6. A null codeType throws.
        if (codeType.equals(""))
            return 0;
        else if (codeType.equals("SMS"))
            return 1;
        else if (codeType.equals("URL' OR thumb_url='URL-INDI"))
            return 2;
        else if (codeType.equals("NOTES"))
            return 3;
        else if (codeType.equals("TEL"))
            return 4;
        else if (codeType.equals("VCARD' OR thumb_url='VCARD-INDI"))
            return 5;
        else
            return 6;
    }

}
