package com.garvofen.att.codescanner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

public final class DatabaseManager {

	/**
	 * This is static, so every DatabaseManager shares one helper. It is built with the context of
	 * the first instance and is never replaced.
	 */
	private static DatabaseHelper dbHelper = null;

	private static SQLiteDatabase writableDatabase = null;

	private static SQLiteDatabase readableDatabase = null;

	/**
	 * Constructeur
	 */
	public DatabaseManager(Context context) {
		if (dbHelper == null)
			dbHelper = new DatabaseHelper(context);
	}

	/**
	 * This does nothing. The shared helper and its connections stay open after shutdown.
	 */
	public static void release() {
		// the shared helper stays open
	}

	/**
	 * Open la base de donnee pour la lecture
	 * 
	 * @return SQLiteDatabase
	 */
	private SQLiteDatabase openReadable() {
		// At most one of the two handles is held at a time. Opening for read closes the writable
		// one, and the reverse.
		synchronized (DatabaseManager.class) {
			if (writableDatabase != null) {
				writableDatabase.close();
				writableDatabase = null;
			}
			
			if (readableDatabase == null) {

				readableDatabase = dbHelper.getReadableDatabase();

			}
			return readableDatabase;
		}
	}

	/**
	 * Open base de donnee pour ecriture
	 * 
	 * @return SQLiteDatabase
	 */
	private SQLiteDatabase openWritable() {
		synchronized (DatabaseManager.class) {
			if (readableDatabase != null) {
				readableDatabase.close();
				readableDatabase = null;
			}
			if (writableDatabase == null) {
				writableDatabase = dbHelper.getWritableDatabase();

			}
			return writableDatabase;
		}
	}

	/**
	 * Insertion dans la base de donnee
	 * 
	 * @param row
	 *            : ContentValues
	 * @param table
	 *            :String
	 * @return id de la ligne inseree
	 */
	public long insertRow(ContentValues row, String table) {

		long rowID = -1;
		synchronized (DatabaseManager.class) {
			openWritable();
			// This returns -1 when SQLite rejects the row.
			rowID = writableDatabase.insert(table, "", row);
		}
		return rowID;
	}

	/**
	 * Vider une table
	 * 
	 * @param table
	 *            : String
	 */
	public boolean clearTable(String table) {

		boolean result = false;
		synchronized (DatabaseManager.class) {
			openWritable();
			writableDatabase.delete(table, null, null);
			// This always returns true. The number of rows deleted is not checked.
			result = true;
		}
		return result;
	}

	/**
	 * Supprimer les lignes d'une condtion Where.
	 * 
	 * @param value
	 *            valeur du champ
	 * @param key
	 *            champ de recherche
	 * @param table
	 *            nom de la table
	 */
	public boolean deleteWhere(String value, String key, String table) {

		boolean result = true;
		synchronized (DatabaseManager.class) {
			// The value is placed into the SQL text as it is, so text values need their own
			// quotes.
			String where = key + " = " + value;
			if (openWritable().delete(table, where, null) == 0)
				result = false;
		}
		return result;
	}

	/**
	 * Modifier une valeur dans une table
	 * 
	 * @param value
	 *            : valeur nouveau champ
	 * @param key
	 *            : nom champ
	 * @param where
	 *            : valeur critere
	 * @param condition
	 *            : champ critere
	 * @param table
	 *            : table name
	 */
	public boolean updateField(String value, String key, String where,
			String condition, String table) {

		boolean result = true;
		synchronized (DatabaseManager.class) {
			String whereCondition = condition + " = " + where;

			ContentValues row = new ContentValues();
			row.put(key, value);

			// This reports success only when exactly one row changed. Zero or several matching
			// rows both give false.
			if (openWritable().update(table, row, whereCondition, null) != 1)
				result = false;
		}
		return result;
	}

	/**
	 * Get history
	 * 
	 * @return Cursor
	 */
	public Cursor getHistory() {
		// The caller must close the returned cursor. It stays tied to readableDatabase, which the
		// next write call closes.
		Cursor cursor = null;
		synchronized (DatabaseManager.class) {
			// History joins item and is ordered newest first by the text columns date and then
			// hour.
			String command = SQLiteQueryBuilder.buildQueryString(false,
					"history,item", null, "item_id = item._id", null, null,
					"date DESC, hour DESC", null);
			cursor = openReadable().rawQuery(command, null);
		}
		return cursor;
	}

	/**
	 * Execute une requete SQL
	 * 
	 * @return Cursor
	 */
	public Cursor rawQuery(String requeteSQL) {
		Cursor cursor = null;
		synchronized (DatabaseManager.class) {
			cursor = openReadable().rawQuery(requeteSQL, null);
		}
		return cursor;
	}

	/**
	 * Get parameters
	 * 
	 * @return Cursor
	 */
	public Cursor getParameters() {
		Cursor cursor = null;
		synchronized (DatabaseManager.class) {
			cursor = openReadable().rawQuery(
					"SELECT * FROM parameters", null);
		}
		return cursor;
	}

	/**
	 * Get title Produit
	 * 
	 * @param id
	 *            id
	 * @return Cursor
	 */
	public Cursor getProductTitleById(String id) {
		Cursor cursor = null;
		synchronized (DatabaseManager.class) {
			String req = SQLiteQueryBuilder.buildQueryString(false,
					"history,item", new String[] { "product_title" },
					"item_id = item._id AND item._id = ?", null, null, null,
					null);
			cursor = openReadable().rawQuery(req,
					new String[] { String.valueOf(id) });
		}
		return cursor;
	}

	/**
	 * Get Profile
	 * 
	 * @return Cursor
	 */
	public Cursor getProfile() {
		synchronized (DatabaseManager.class) {
			return openReadable().rawQuery(
					"SELECT * FROM profile", null);
		}
	}

	public Cursor getHistoryBySelection(String selection) {
		Cursor cursor = null;
		synchronized (DatabaseManager.class) {

			String command = SQLiteQueryBuilder.buildQueryString(false,
					"history,item", null,
					"item_id = item._id AND item.selected = ?", null, null,
					"date DESC, hour DESC", null);

			cursor = openReadable().rawQuery(command,
					new String[] { String.valueOf(selection) });
		}
		return cursor;
	}
}
