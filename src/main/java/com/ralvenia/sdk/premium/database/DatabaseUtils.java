/*
 * Stores and queries scanned items in SQLite through a DatabaseHandler, using three tables: "item"
 * (one row per scanned value, keyed by its "selected" column), "history" (rows that point to an
 * item through item_id) and "image" (stored pictures, keyed by local_URL). Adding an item goes
 * through one of the insertOrUpdateItem overloads. They look up an existing row first, then either
 * refresh a few columns or insert a new row plus a history row. cleanLimit keeps the item count
 * under limitOfRecords by choosing the oldest rows and passing them to deleteItems, which removes
 * item and history rows together. Boolean flags (starred, viewed, user_edited) are stored as the
 * text 'true' or 'false', and every filter compares against those strings. Most public methods are
 * synchronized on the instance, so calls that share one DatabaseUtils run one at a time; cursors
 * returned to callers stay open and must be closed by them.
 */
package com.ralvenia.sdk.premium.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.ralvenia.sdk.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Methods that return a Cursor leave it open. The other methods close every cursor they open
 * before returning.
 */
public class DatabaseUtils {

	/**
	 * Upper bound that cleanLimit enforces on the item table. Only the constructor changes it.
	 */
	private int limitOfRecords = DEFAULT_LIMIT_RECORDS;
	public static final int DEFAULT_LIMIT_RECORDS = 100;

	/**
	 * Never used as a thumb_url value: getItemsByThumb and getItemsOrderedByViewedType treat a
	 * thumb equal to this constant as "no filter" and return every item.
	 */
	public static final String THUMB_ALL = "";
	public static final String THUMB_URL = "URL";
	public static final String THUMB_URL_INDI = "URL-INDI";
	public static final String THUMB_VCARD = "VCARD";
	public static final String THUMB_VCARD_INDI = "VCARD-INDI";
	public static final String THUMB_1D = "1D";
	public static final String THUMB_SMS = "SMS";
	public static final String THUMB_NOTES = "NOTES";
	public static final String THUMB_TEL = "TEL";
	/**
	 * Also special in the getters: a thumb equal to this constant filters on starred = 'true'
	 * instead of on thumb_url.
	 */
	public static final String THUMB_STARRED = "STARRED";
	public static final String THUMB_WIFI = "WIFI";

	/**
	 * Every query, insert, update and delete in this class goes through this handler. It is
	 * supplied by the caller and never replaced.
	 */
	private DatabaseHandler mDatabase;

	/**
	 * The optional limit replaces the default only when its first value is positive. For example
	 * (db) and (db, 0) both keep 100, (db, 50) sets 50, and any values after the first are
	 * ignored.
	 */
	public DatabaseUtils(DatabaseHandler database, Integer... limitOfRecords) {

		mDatabase = database;
		if ((limitOfRecords.length > 0)&&(limitOfRecords[0]>0))
			this.limitOfRecords = limitOfRecords[0];
	}

	/**
	 * Looks the name up in sqlite_master as a bound parameter. Any schema object with that name
	 * counts, not only tables. An SQLiteException is swallowed and reported as false.
	 */
	public static boolean isTableExists(SQLiteDatabase db, String tableName) {
		boolean isExist = false;
		try {
			Cursor query = db.rawQuery(
					"SELECT name FROM sqlite_master WHERE name=?;", new String[] { tableName });
			// One or more matching rows means the object exists. The cursor is closed on both
			// branches before the result is returned.
			if (query != null && query.getCount() > 0) {
				query.close();
				isExist = true;
			} else {
				query.close();
			}
		} catch (SQLiteException e) {
		}
		return isExist;
	}

	/**
	 * Typed version of the THUMB_* strings. Each constant carries the text stored in or compared
	 * with thumb_url, for use with getItemsByThumb(THUMB_HISTORY).
	 */
	public enum THUMB_HISTORY {
		ALL(THUMB_ALL), URL(THUMB_URL), URL_INDI(THUMB_URL_INDI), VCARD(THUMB_VCARD), VCARD_INDI(
				THUMB_VCARD_INDI), _1D(THUMB_1D), SMS(THUMB_SMS), NOTES(THUMB_NOTES), PHONE(
				THUMB_TEL), STARRED(THUMB_STARRED), WIFI(THUMB_WIFI);

		public String value;

		THUMB_HISTORY(String val) {
			value = val;
		}
	}

	/**
	 * Collects the _id of every item whose thumb_url equals thumb, then hands the list to
	 * deleteItems so their history rows go too. With no matching rows the list is empty and
	 * deleteItems returns false without touching the database.
	 */
	public synchronized boolean deleteAllItemsByThumb(String thumb) {
		Cursor cursor = null;
		List<Long> itemsToDelete = new ArrayList<Long>();
		String itemOrderBy = "date DESC, hour DESC";
		// String.valueOf turns a null thumb into the text "null", so a null argument matches rows
		// holding that text, never SQL NULL. The ORDER BY has no effect on what gets deleted.
		String itemHistoryReq = SQLiteQueryBuilder.buildQueryString(false,
				"item", null, "thumb_url = "
						+ android.database.DatabaseUtils.sqlEscapeString(String.valueOf(thumb)),
				null, null, itemOrderBy, null);
		cursor = mDatabase.rawQuery(itemHistoryReq, null);
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				int tableItemId = cursor.getColumnIndex("_id");
				cursor.moveToFirst();
				do {
					// _id is read as text and parsed. The cursor is closed before the deletion
					// runs, so no query is still open during the delete.
					itemsToDelete.add(Long.valueOf(cursor.getString(tableItemId)));
				} while (cursor.moveToNext());
			}
			cursor.close();
			return deleteItems(itemsToDelete);
		}
		return false;
	}

	/**
	 * Only rows whose user_edited is 'false' can be selected, so a description the user has edited
	 * is never overwritten here. Returns true only when exactly one row was updated.
	 */
	public synchronized boolean updateItemDescriptionAndThumb(String rawBarcode,
			String description, String thumb_url) {
		Cursor cursor = null;
		String itemReq = SQLiteQueryBuilder.buildQueryString(false, "item",
				null, "selected = "
						+ android.database.DatabaseUtils.sqlEscapeString(String.valueOf(rawBarcode))
						+ " AND user_edited = 'false'", null, null, null,
				null);
		cursor = mDatabase.rawQuery(itemReq, null);
		if (cursor != null && cursor.getCount() > 0) {
			ContentValues valuesItem = new ContentValues();
			String rowid;
			cursor.moveToFirst();
			// Even when several items share the barcode, only the first returned row is updated,
			// because the update below targets this single _id.
			rowid = cursor.getString(cursor.getColumnIndex("_id"));
			// A null description leaves product_title unchanged, and a null or empty thumb_url
			// leaves thumb_url unchanged.
			if (description != null) {
				valuesItem.put("product_title", String.valueOf(description));
			}
			if (thumb_url != null && thumb_url.length() != 0) {
				valuesItem.put("thumb_url", String.valueOf(thumb_url));
			}
			if (1 == mDatabase.update("item", valuesItem,
					"_id = " + rowid, null)) {
				cursor.close();
				return true;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return false;
	}

	/**
	 * Same collect-then-delete pattern as deleteAllItemsByThumb, applied to items marked starred =
	 * 'true'.
	 */
	public synchronized boolean deleteFavoriteItems() {
		Cursor cursor = null;
		List<Long> itemsToDelete = new ArrayList<Long>();
		String itemOrderBy = "date DESC, hour DESC";
		String itemHistoryReq = SQLiteQueryBuilder.buildQueryString(false,
				"item", null, "starred = 'true'",
				null, null, itemOrderBy, null);
		cursor = mDatabase.rawQuery(itemHistoryReq, null);
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				int tableItemId = cursor.getColumnIndex("_id");
				cursor.moveToFirst();
				do {
					itemsToDelete.add(Long.valueOf(cursor.getString(tableItemId)));
				} while (cursor.moveToNext());
			}
			cursor.close();
			return deleteItems(itemsToDelete);
		}
		return false;
	}

	/**
	 * Returns an open cursor already moved to its first row, or to no row if the result is empty.
	 * The caller must close it.
	 */
	public synchronized Cursor getItemsForHistoryUpdate() {
		String itemHistoryReq = SQLiteQueryBuilder.buildQueryString(false,
				"item", null, "thumb_url = '"
						+ THUMB_VCARD_INDI + "' OR thumb_url = '"
						+ THUMB_1D + "'" + " OR thumb_url = '"
						+ THUMB_URL_INDI + "' AND user_edited"
						+ " = 'false'", null, null, null, null);
		Cursor cursor = mDatabase.rawQuery(itemHistoryReq, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Splits dns on ';' and adds one "OR selected like '<address>%'" prefix term per part. For
	 * example "a.com;b.com" adds the terms 'a.com%' and 'b.com%'. An empty part between two
	 * separators becomes '%', which matches every non-null selected. A null dns throws before any
	 * query runs.
	 */
	public synchronized Cursor getItemsForHistoryUpdate(String dns) {

		// Construction de la requete
		String[] arrayDns = dns.split(";");
		// Each term starts with "OR " and ends with a space, so the finished string can be
		// inserted directly after the first thumb_url comparison.
		String request = "";
		for (String adress : arrayDns) {
			request += "OR selected like "
					+ android.database.DatabaseUtils.sqlEscapeString(adress + "%") + " ";
		}

		String itemHistoryReq = SQLiteQueryBuilder.buildQueryString(
				false,
				"item",
				null,
				"thumb_url = '" + THUMB_VCARD_INDI + "' " + request + "OR "
						+ "thumb_url = '" + THUMB_1D + "'" + " OR "
						+ "thumb_url = '" + THUMB_URL_INDI + "' AND "
						+ "user_edited = 'false'", null, null,
				null, null);

		// As in the no-argument overload, the cursor is left open at its first row for the caller.
		Cursor cursor = mDatabase.rawQuery(itemHistoryReq, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Returns "" when no item has this id. If the row exists but product_title is SQL NULL, the
	 * result is null.
	 */
	public synchronized String getItemDescription(long rowId) {
		Cursor cursor = null;
		String description = "";
		String itemReq = SQLiteQueryBuilder.buildQueryString(false, "item",
				null, "_id=" + String.valueOf(rowId), null, null,
				null, null);
		cursor = mDatabase.rawQuery(itemReq, null);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			description = cursor.getString(cursor.getColumnIndex("product_title"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return description;
	}

	/**
	 * Keeps the item table below the record limit by deleting the oldest viewed non-favourite
	 * items first, then unviewed items, then favourites.
	 */
	private synchronized void cleanLimit() {
		Cursor cursor;
		List<Long> idsToDelete = new ArrayList<Long>();
		List<Long> idsToDeleteFromViewedNotFavourites = new ArrayList<Long>();
		List<Long> idsToDeleteFromNotViewed = new ArrayList<Long>();
		List<Long> idsToDeleteFromFavourites = new ArrayList<Long>();

		// Number of rows still to remove. Each category query receives what is left after the
		// earlier ones.
		int notFavouritesCounter = 0;

		// A DISTINCT query over the whole item table. Only its row count is used.
		String SQL_ALL_HISTORY = SQLiteQueryBuilder.buildQueryString(true,
				"item", null, null, null, null, null, null);
		String SQL_VIEWED_NOT_FAVORITES = SQLiteQueryBuilder.buildQueryString(false,
				"item", null, "viewed = 'true' AND "
						+ "starred = 'false'", null, null,
				"date DESC, hour"
						+ " DESC", null);
		String SQL_FAVOURITES = SQLiteQueryBuilder.buildQueryString(false,
				"item", null,

				"starred = 'true'", null, null,
				"date DESC, hour"
						+ " DESC", null);
		String SQL_NOT_VIEWED = SQLiteQueryBuilder.buildQueryString(false,
				"item", null,
				"viewed = 'false'", null, null,
				"date DESC, hour"
						+ " DESC", null);
		cursor = mDatabase.rawQuery(SQL_ALL_HISTORY, null);
		if (cursor != null) {
			int cursorSize = cursor.getCount();
			// Removing count - limit + 1 rows leaves limit - 1. For example, with limit 100 and
			// 100 rows the counter is 1, and with 120 rows it is 21.
			if (cursorSize >= limitOfRecords) {
				cursor.close();
				notFavouritesCounter = (cursor.getCount() - limitOfRecords) + 1;

				idsToDeleteFromViewedNotFavourites.addAll(getLimitRowsIds(
						SQL_VIEWED_NOT_FAVORITES, notFavouritesCounter));
				// Each category can supply fewer ids than asked for. The shortfall moves on to the
				// next category: viewed non-favourites first, then unviewed, then starred. An
				// unstarred row whose viewed is neither 'true' nor 'false' is never picked.
				notFavouritesCounter -= idsToDeleteFromViewedNotFavourites.size();
				if (notFavouritesCounter > 0) {
					idsToDeleteFromNotViewed.addAll(getLimitRowsIds(SQL_NOT_VIEWED,
							notFavouritesCounter));
					notFavouritesCounter -= idsToDeleteFromNotViewed.size();
					if (notFavouritesCounter > 0) {
						idsToDeleteFromFavourites.addAll(getLimitRowsIds(SQL_FAVOURITES,
								notFavouritesCounter));
						notFavouritesCounter -= idsToDeleteFromFavourites.size();
					}
				}

				idsToDelete.addAll(idsToDeleteFromViewedNotFavourites);
				idsToDelete.addAll(idsToDeleteFromNotViewed);
				idsToDelete.addAll(idsToDeleteFromFavourites);
				// A single deleteItems call removes every chosen item and its history rows at
				// once. The same id can come from two lists (an unviewed starred row, for
				// example); a repeated id only repeats an OR term in the WHERE clause.
				if (idsToDelete.size() > 0) {
					deleteItems(idsToDelete);
				}
			} else {
				cursor.close();
			}
		}
	}

	/**
	 * Returns up to counter ids taken from the end of the query result (the oldest rows).
	 */
	private List<Long> getLimitRowsIds(String SQL_QUERY, int counter) {
		// Every query passed here is sorted date DESC, hour DESC, so walking backwards from the
		// last position collects the oldest rows first. For example, with 10 rows and counter 3,
		// positions 9, 8 and 7 are read. A counter above the row count is clamped to the whole
		// result.
		Cursor cursor;
		long theId;
		List<Long> idToDeleteList = new ArrayList<Long>();
		cursor = mDatabase.rawQuery(SQL_QUERY, null);
		if (cursor != null) {
			int cursorCount = cursor.getCount();
			int lenghtToDelete = counter;
			if (counter > cursorCount)
				lenghtToDelete = cursorCount; // Equal to whole table
			for (int i = 0; i < lenghtToDelete; i++) {
				cursor.moveToPosition((cursorCount - i - 1));
				theId = (long) Long.valueOf(cursor.getString(cursor
						.getColumnIndex("_id")));
				idToDeleteList.add(new Long(theId));
			}
		}
		cursor.close();
		return idToDeleteList;
	}

	/**
	 * Matches on selected only. No match: inserts a full row, runs cleanLimit, then adds a history
	 * row. Exactly one match: refreshes only date, hour and real_date. More than one match: writes
	 * nothing and returns the newest id. If the insert fails, -1 is returned.
	 */
	public synchronized long insertOrUpdateItem(String thumb_URL, String product_title, String date,
			String hour, String selected, String type, String icon_URL, Boolean viewed) {
		List<Long> itemsId = null;
		ContentValues valuesHistory;
		ContentValues valuesItem = new ContentValues();
		// This ContentValues first holds only selected, so the lookup matches on the barcode. The
		// same object is then extended for the insert or update, which writes selected again with
		// the same value.
		valuesItem.put("selected", selected);
		itemsId = getRowIdInTable("item", "_id",
				valuesItem, "date DESC, "
						+ "hour DESC");
		if (itemsId.size() <= 0) {
			// thumb_URL must not be null here, or toString throws. starred and user_edited start
			// as 'false'. viewed is written only when non-null.
			valuesItem.put("thumb_url", thumb_URL.toString());
			valuesItem.put("product_title", product_title);
			valuesItem.put("date", date);

			// Reverse the date for real date column
			String[] tmp = date.split("/");
			// date must have at least three '/'-separated parts, or indexing tmp throws. The parts
			// are reversed, so "dd/mm/yyyy" becomes "yyyy/mm/dd", and real_date is stored as
			// "yyyy/mm/dd, <hour>".
			String realDate = tmp[2] + "/" + tmp[1] + "/" + tmp[0];
			valuesItem.put("hour", hour);
			valuesItem.put("real_date", realDate + ", " + hour);
			valuesItem.put("starred", "false");// default
												// value
			valuesItem.put("type", type);
			valuesItem.put("user_edited", "false");// default
													// value
													// :
													// user
													// edition
													// for
													// vCard
													// update
			valuesItem.put("icon", icon_URL);
			if (viewed != null) {
				valuesItem.put("viewed", String.valueOf(viewed));
			}
			// The insert result goes into the list so the method returns it. A failed insert (-1)
			// skips the clean-up and the history row, and -1 is returned.
			itemsId.add(mDatabase.insert("item", valuesItem));
			if (-1 != itemsId.get(0)) {
				// Runs after the insert, so the new row is counted. With limit 100 and 99 earlier
				// rows, the insert makes 100 and cleanLimit removes the oldest eligible one. The
				// new row is the newest in its category, so it is chosen last.
				cleanLimit();

				// update History table
				valuesHistory = new ContentValues();
				valuesHistory.put("item_id", itemsId.get(0));
				mDatabase.insert("history", valuesHistory);
			}

		} else if (itemsId.size() == 1) { // One item that has already been
											// detected
			valuesItem.put("date", date);
			valuesItem.put("hour", hour);

			// Reverse the date for real date column
			String[] tmp = date.split("/");
			// Same reversal as the insert branch, so real_date follows the refreshed date and
			// hour.
			String realDate = tmp[2] + "/" + tmp[1] + "/" + tmp[0];
			valuesItem.put("real_date", realDate + ", " + hour);

			/**
			 * Update the HISTORIQUE LINE
			 */
			mDatabase.update("item", valuesItem,
					"_id = " + itemsId.get(0), null);

		}
		return itemsId.get(0);
	}

	/**
	 * The image lookup matches on local_URL alone, since values also carry a fresh last_update. A
	 * new image row also updates the "icon" column of the item whose selected equals itemBarcode.
	 * An existing image is updated by local_URL, and its id is returned only when exactly one row
	 * changed; otherwise the result is -1.
	 */
	public synchronized long insertOrUpdateImage(String itemBarcode, ContentValues values) {

		ContentValues lookup = new ContentValues();
		lookup.put("local_URL", values.getAsString("local_URL"));
		List<Long> imageId = getRowIdInTable("image", "_id", lookup, null);
		if (imageId.size() <= 0) {
			long id = mDatabase.insert("image", values);
			if (-1 != id) {
				// Set the stored image as icon of the item with the same barcode
				ContentValues valuesItem = new ContentValues();
				valuesItem.put("icon",
						values.getAsString("local_URL"));
				List<String> items = new ArrayList<String>();
				items.add("icon");
				// Only "icon" is listed as updatable, so an existing item keeps all its other
				// columns. If no item matches, the 4-argument overload inserts valuesItem as a new
				// item containing only icon, together with a history row.
				insertOrUpdateItem("selected", itemBarcode, valuesItem, items);
				return id;
			}
		} else if (imageId.size() == 1) { // One item that has already been
											// detected
			/**
			 * Update the HISTORIQUE LINE
			 */
			if (1 == mDatabase
					.update("image", values,
							"local_URL = "
									+ android.database.DatabaseUtils.sqlEscapeString(
											String.valueOf(values.getAsString("local_URL"))),
							null)) {
				return imageId.get(0);
			}
		}
		return -1;

	}

	/**
	 * Updates the item matching selectColumn = selectValue, or inserts values as a new item if none exists.
	 * 
	 * @param selectColumn
	 * @param selectValue
	 * @param values
	 * @param whatToUpdate
	 *            columns of values that are written when the item already exists
	 * @return row id of the updated or inserted item, or -1
	 */
	public synchronized long insertOrUpdateItem(String selectColumn, String selectValue,
			ContentValues values, List<String> whatToUpdate) {
		// An existing item receives only the whatToUpdate keys that values actually holds. If none
		// are present, nothing is written and -1 is returned.
		long rowIdItem = -1;
		// On regarde si l'item a déja été enregistré
		rowIdItem = getRowIdInItemTable(selectColumn, selectValue);
		if (-1 != rowIdItem) {
			ContentValues valuesInsert = new ContentValues();
			Iterator<String> iterator = whatToUpdate.iterator();
			while (iterator.hasNext()) {
				String value = iterator.next();
				if (values.containsKey(value)) {
					// getAsString stores every copied value as text, whatever type it had in
					// values.
					valuesInsert.put(value, values.getAsString(value));
				}
			}

			if (valuesInsert.size() > 0) {
				/**
				 * Update the HISTORIQUE LINE
				 */
				if (1 == mDatabase.update("item", valuesInsert,
						"_id = " + rowIdItem, null)) {
					return rowIdItem;
				}
			}
		} else {
			// Runs before the insert, the opposite of the 8-argument overload. With limit 100 and
			// 100 rows, one row is removed and the new row brings the table back to 100.
			cleanLimit();
			rowIdItem = mDatabase.insert("item", values);
			if (-1 != rowIdItem) {
				// L'item a été rajouté avec succès
				// update History table
				ContentValues valuesHistory = new ContentValues();
				valuesHistory.put("item_id", rowIdItem);
				mDatabase.insert("history", valuesHistory);
				return rowIdItem;
			}
		}
		return -1;
	}

	/**
	 * 
	 * @param selectColumn
	 * @param selectValue
	 * @param values
	 * @return row id of the updated or inserted item, or -1
	 */
	public synchronized long insertOrUpdateItem(String selectColumn, String selectValue,
			ContentValues values) {
		// Default updatable columns: a repeat lookup refreshes only hour and date and keeps every
		// other column of the existing row.
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.add("hour");
		arrayList.add("date");
		return insertOrUpdateItem(selectColumn, selectValue, values, arrayList);
	}

	/**
	 * rowId -1, the "not found" value returned by the lookup methods, is rejected without a query.
	 * user_edited is set to 'true' only when userEdited is true; passing false leaves the stored
	 * flag unchanged. Items with 'true' are skipped by updateItemDescriptionAndThumb.
	 */
	public synchronized boolean setItemDescription(long rowId, String description,
			boolean userEdited) {
		if (-1 != rowId) {
			ContentValues values = new ContentValues();
			values.put("product_title", description);
			if (userEdited) {
				values.put("user_edited", String.valueOf(true));
			}
			if (1 == mDatabase.update("item", values,
					"_id = " + rowId, null)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns an open cursor at its first row, newest items first. The caller must close it. A
	 * null thumb throws at equals. Any other thumb is escaped before being used as a thumb_url
	 * filter.
	 */
	public synchronized Cursor getItemsByThumb(String thumb) {
		Cursor cursor = null;
		String itemReq = null;
		String itemOrderBy = "date DESC, hour DESC";
		// Requête
		if (thumb.equals(THUMB_HISTORY.ALL.value)) {
			itemReq = SQLiteQueryBuilder.buildQueryString(false, "item", null,
					null, null, null, itemOrderBy, null);
		} else if (thumb.equals(THUMB_HISTORY.STARRED.value)) {
			itemReq = SQLiteQueryBuilder.buildQueryString(false, "item", null,
					"starred = 'true'", null, null, itemOrderBy, null);
		} else {
			itemReq = SQLiteQueryBuilder.buildQueryString(false, "item", null,
					"thumb_url = " + android.database.DatabaseUtils.sqlEscapeString(thumb),
					null, null, itemOrderBy, null);
		}

		cursor = mDatabase.rawQuery(itemReq, null);

		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * For enum constants, compareTo returning 0 means the same constant. thumb.value is placed
	 * between quotes without escaping; this is the one step that differs from the String overload.
	 */
	public synchronized Cursor getItemsByThumb(THUMB_HISTORY thumb) {
		Cursor cursor = null;
		String itemReq = null;
		String itemOrderBy = "date DESC, hour DESC";
		// Requête
		if (thumb.compareTo(THUMB_HISTORY.ALL) == 0) {
			itemReq = SQLiteQueryBuilder.buildQueryString(false, "item", null,
					null, null, null, itemOrderBy, null);
		} else if (thumb.compareTo(THUMB_HISTORY.STARRED) == 0) {
			itemReq = SQLiteQueryBuilder.buildQueryString(false, "item", null,
					"starred = 'true'", null, null, itemOrderBy, null);
		} else {
			itemReq = SQLiteQueryBuilder.buildQueryString(false, "item", null,
					"thumb_url = '" + thumb.value + "'", null, null,
					itemOrderBy, null);
		}

		cursor = mDatabase.rawQuery(itemReq, null);

		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * The first ORDER BY term evaluates to 0 for rows not marked viewed and 1 for viewed rows, so
	 * unviewed items come first, each group newest first. In SQLite a NULL viewed gives NULL,
	 * which sorts before both in ascending order. The caller must close the returned cursor.
	 */
	public synchronized Cursor getItemsOrderedByViewedType(String thumb) {
		Cursor cursor = null;
		String itemReq = null;
		String[] thumbs = null;
		String itemOrderBy = "viewed='true' ASC ,"
				+ "date DESC, hour"
				+ " DESC";
		// Requête
		if (thumb.equals(THUMB_ALL)) {
			itemReq = SQLiteQueryBuilder.buildQueryString(true, "item", null,
					null, null, null, itemOrderBy, null);
		} else if (thumb.equals(THUMB_STARRED)) {
			itemReq = SQLiteQueryBuilder.buildQueryString(false, "item", null,
					"starred = 'true'", null, null, itemOrderBy + ","
							+ "viewed='true'", null);
		} else {
			// A thumb such as "URL' OR thumb_url='URL-INDI" names several thumb_url values; each
			// one is bound as a parameter.
			thumbs = thumb.split("' OR thumb_url='");
			itemReq = SQLiteQueryBuilder.buildQueryString(false, "item", null,
					"thumb_url IN (" + TextUtils.join(",", Collections.nCopies(thumbs.length, "?")) + ")",
					null, null, itemOrderBy + "," + "viewed='true'", null);
		}

		cursor = mDatabase.rawQuery(itemReq, thumbs);

		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * iconColumn is inserted into the query as a column name; only url is escaped. Returns
	 * last_update from the first matching image row, or null when there is none.
	 */
	public String lookup_LastUpdateOfStoredImage(Context context, String iconColumn, String url) {
		String req = SQLiteQueryBuilder.buildQueryString(false, "image", null, iconColumn
						+ " = " + android.database.DatabaseUtils.sqlEscapeString(String.valueOf(url)),
				null, null, null, null);
		Cursor cursor = mDatabase.rawQuery(req, null);
		String lastUpdate = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				lastUpdate = cursor.getString(cursor.getColumnIndex("last_update"));
			}
			cursor.close();
		}
		return lastUpdate;
	}

	/**
	 * Looks the image up by local_URL. The stored path is resolved against external storage when
	 * media equals ImageUtils.IMAGE_RECORDED.EXTERNAL.value, and against the app's files directory
	 * otherwise. Returns null when no row matches.
	 */
	public Bitmap load_StoredImage(Context context, String localURL) {
		Bitmap bitmap = null;
		String req = SQLiteQueryBuilder.buildQueryString(false, "image", null, "local_URL"
						+ " = " + android.database.DatabaseUtils.sqlEscapeString(String.valueOf(localURL)),
				null, null, null, null);
		Cursor cursor = mDatabase.rawQuery(req, null);
		if (cursor.moveToFirst()) {
			String itemLocalURL = cursor.getString(cursor.getColumnIndex("local_URL"));
			if (cursor.getString(cursor.getColumnIndex("media")).equals(
					ImageUtils.IMAGE_RECORDED.EXTERNAL.value)) {
				// The cursor is closed before decoding, so it is not held open while the file is
				// read.
				cursor.close();
				bitmap = ImageUtils.loadBitmapFromLocalStream(Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), itemLocalURL)), context,
						-1, Bitmap.Config.RGB_565);
			} else {
				cursor.close();
				bitmap = ImageUtils.loadBitmapFromLocalStream(
						Uri.fromFile(new File(context.getFilesDir(), itemLocalURL)), context, -1,
						Bitmap.Config.RGB_565);
			}
		} else {
			cursor.close();
		}
		return bitmap;
	}

	/**
	 * Returns every image row in a cursor that is not moved to its first row. The caller must
	 * position and close it.
	 */
	public Cursor getImagesList() {
		String req = SQLiteQueryBuilder.buildQueryString(false, "image", null, null, null, null, null, null);
		return mDatabase.rawQuery(req, null);
	}

	/**
	 * Stores the text 'true' or 'false', matching the starred = 'true' filters used by the
	 * getters, cleanLimit and deleteFavoriteItems.
	 */
	public synchronized boolean setItemFavorite(long rowId, boolean favorite) {
		if (-1 != rowId) {
			ContentValues values = new ContentValues();
			values.put("starred", String.valueOf(favorite));
			if (1 == mDatabase.update("item", values,
					"_id = " + rowId, null)) {
				return true;
			}
		}
		return false;
	}

	public synchronized boolean setItemUserEdited(long rowId, boolean userEdited) {
		if (-1 != rowId) {
			ContentValues values = new ContentValues();
			values.put("user_edited", String.valueOf(userEdited));
			if (1 == mDatabase.update("item", values,
					"_id = " + rowId, null)) {
				return true;
			}
		}
		return false;
	}

	public synchronized boolean setItemUserViewed(long rowId, boolean userViewed) {
		if (-1 != rowId) {
			ContentValues values = new ContentValues();
			values.put("viewed", String.valueOf(userViewed));
			if (1 == mDatabase.update("item", values,
					"_id = " + rowId, null)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Applies the flag to every item whose selected equals itemBarcode. The returned count is the
	 * number of matching items, whether or not each individual update succeeded.
	 */
	public synchronized int setItemUserViewed(String itemBarcode, boolean userViewed) {
		int reponse = 0;
		List<Long> itemsId = null;
		ContentValues valuesItem = new ContentValues();
		valuesItem.put("selected", itemBarcode);
		itemsId = getRowIdInTable("item", "_id",
				valuesItem, "date DESC, "
						+ "hour DESC");

		if (itemsId.size() > 0) {
			for (long itemId : itemsId) {
				this.setItemUserViewed(itemId, userViewed);
				reponse++;
			}
			return reponse;
		}
		return 0;
	}

	/**
	 * 'null' here is compared as text, the way String.valueOf writes a null, not as SQL NULL.
	 * Items with viewed 'false' are counted as well.
	 */
	public synchronized int getInviewedItemsCount() {
		Cursor cursor = null;
		String itemReq = SQLiteQueryBuilder.buildQueryString(false, "item",
				null,
				"viewed = 'null' OR viewed"
						+ " = 'false'", null, null, null, null);
		cursor = mDatabase.rawQuery(itemReq, null);
		if (cursor != null) {
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
		return 0;
	}

	/**
	 * Clears both tables. Images are left untouched.
	 */
	public synchronized void deleteAllItems() {
		mDatabase.deleteAll("history");
		mDatabase.deleteAll("item");
	}

	/**
	 * Builds one OR chain per table and skips the -1 sentinel. For example, [3, -1, 7] gives "_id
	 * = 3 OR _id = 7" and "item_id = 3 OR item_id = 7". Returns true when at least one row was
	 * deleted from either table. An empty list, or one containing only -1, returns false without a
	 * query.
	 */
	public synchronized boolean deleteItems(List<Long> rowIds) {
		String whereItem = null;
		String whereHistory = null;
		for (long itemRowId : rowIds) {
			if (-1 != itemRowId) {
				String stItemId = String.valueOf(itemRowId);
				if (whereItem == null) {
					whereItem = String.format("%s = %s", "_id", stItemId);
					whereHistory = String.format("%s = %s", "item_id",
							stItemId);
				} else {
					whereItem += " OR "
							+ String.format("%s = %s", "_id", stItemId);
					whereHistory += " OR "
							+ String.format("%s = %s", "item_id",
									stItemId);
				}
			}
		}
		if (whereItem != null) {
			int nb;
			nb = mDatabase.delete("item", whereItem, null);
			nb += mDatabase.delete("history", whereHistory, null);
			if (nb != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param tableName
	 * @param tableId
	 *            column whose values are returned
	 * @param values
	 *            column/value pair used as selection
	 * @param orderBy
	 */
	public synchronized List<Long> getRowIdInTable(String tableName, String tableId,
			ContentValues values, String orderBy) {
		// values must hold at least one entry, or the substring call below fails on an empty
		// string. Keys have single quotes doubled, and values go through sqlEscapeString.
		String where = "";
		for (Iterator<Map.Entry<String, Object>> it = values.valueSet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
			String key = entry.getKey().replaceAll("'", "''");
			String value;
			if (entry.getValue() instanceof String) {
				value = android.database.DatabaseUtils.sqlEscapeString((String) entry.getValue());
			} else {
				value = android.database.DatabaseUtils.sqlEscapeString(String.valueOf(entry.getValue()));
			}
			where += key + " = " + value + " AND ";
		}
		where = where.substring(0, where.length() - " AND ".length());

		// Requête
		String itemReq = SQLiteQueryBuilder.buildQueryString(false, tableName, null, where, null, null,
				orderBy, null);
		Cursor cursor = mDatabase.rawQuery(itemReq, null);
		List<Long> toReturn = new ArrayList<Long>();
		if (cursor != null) {
			cursor.moveToFirst();
			int size = cursor.getCount();
			for (int i = 0; i < size; i++) {
				// Reads the tableId column of every row as a long. The list follows orderBy, so
				// with "date DESC, hour DESC" the newest id comes first.
				toReturn.add(cursor.getLong(cursor.getColumnIndex(tableId)));
				cursor.moveToNext();
			}
			cursor.close();
			return toReturn;
		}
		return toReturn;
	}

	/**
	 * 
	 * @param thumb
	 *            column name to match
	 * @param barCode
	 *            value to match
	 * @return rowId if found or -1 if not
	 */
	@Deprecated
	public synchronized long getRowIdInItemTable(String thumb, String barCode) {
		// Matches thumb = barCode in SQL, then checks each row again with Java equals, which is
		// case-sensitive and exact. Returns the first matching _id, or -1 when no row matches.
		long itemRowId = -1;
		Cursor cursor = null;
		String item = barCode.replaceAll("'", "''");
		String itemHistoryReq = SQLiteQueryBuilder.buildQueryString(false,
				"history" + //
						"," + "item", null, //
				thumb + " = " + "'" + item + "'", null, null,
				"date DESC, hour"
						+ " DESC", null);
		cursor = mDatabase.rawQuery(itemHistoryReq, null);
		if (cursor != null) {
			cursor.moveToFirst();
			int size = cursor.getCount();
			for (int i = 0; i < size; i++) {
				if (cursor.getString(cursor.getColumnIndex(thumb)).equals(barCode)) {
					itemRowId = cursor.getInt(cursor.getColumnIndex("_id"));
					break;
				} else {
					cursor.moveToNext();
				}
			}
			cursor.close();

			return itemRowId;
		}

		return itemRowId;
	}

	/**
	 * 
	 * @param url
	 * @return rowId if found or -1 if not
	 */
	@Deprecated
	public long getRowIdInImageTable(String url) {
		// A row matches only when the item's icon and the image's local_URL both equal url. After
		// an exact Java equals check on local_URL, the first matching _id is returned, or -1 when
		// there is none.
		String escapedUrl = url.replaceAll("'", "''");
		Cursor cursor = null;
		String itemHistoryReq = SQLiteQueryBuilder.buildQueryString(false,
				"item" + "," + "image", null, //
				"icon = '" + escapedUrl + "' AND "
						+ "image" + "." + "local_URL"
						+ " ='" + escapedUrl + "'", null, null, null, null);
		cursor = mDatabase.rawQuery(itemHistoryReq, null);
		if (cursor != null) {
			cursor.moveToFirst();
			int size = cursor.getCount();
			for (int i = 0; i < size; i++) {
				if (cursor.getString(cursor.getColumnIndex("local_URL"))
						.equals(url)) {
					long res = cursor.getInt(cursor.getColumnIndex("_id"));
					cursor.close();
					return res;
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		return -1;
	}

	/**
	 * 
	 * @param thumb
	 *            barcode of the item
	 * @return rowId if found or -1 if not
	 */
	@Deprecated
	public synchronized long getRowIdInItemTable(String thumb) {
		// Joins history to item on item_id and matches selected, newest first. Because of the
		// join, an item with no history row is never found.
		long itemRowId = -1;
		Cursor cursor = null;
		String item = thumb.replaceAll("'", "''");
		String itemHistoryReq = SQLiteQueryBuilder.buildQueryString(false,
				"history" + //
						"," + "item", null, //
				"item_id = item._id"
						+ " AND item.selected"
						+ " ='" + item + "'", null, null, "date"
						+ " DESC, " + "hour DESC", null);
		cursor = mDatabase.rawQuery(itemHistoryReq, null);
		if (cursor != null) {
			cursor.moveToFirst();
			int size = cursor.getCount();
			for (int i = 0; i < size; i++) {
				// Repeats the comparison in Java so only an exact, case-sensitive match counts.
				// The first match is the newest by date and hour.
				if (cursor.getString(cursor.getColumnIndex("selected")).equals(
						thumb)) {
					itemRowId = cursor
							.getInt(cursor.getColumnIndex("_id"));
					break;
				} else {
					cursor.moveToNext();
				}
			}
			cursor.close();

			return itemRowId;
		}

		return itemRowId;
	}

}
