/*
 * Gives subclasses synchronized helpers for inserting, updating, deleting and querying rows
 * through one static SQLiteOpenHelper shared by every instance. The constructor never assigns that
 * helper, so a subclass must set mDatabaseHelper before any call that opens the database. At most
 * one handle is open at a time: asking for a readable handle closes the writable one, and the
 * reverse. A cursor from query or rawQuery therefore stops working once a later write call closes
 * the readable handle it depends on.
 */
package com.ralvenia.sdk.premium.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

public abstract class DatabaseHandler {

	protected static SQLiteOpenHelper mDatabaseHelper = null;

	protected SQLiteDatabase mWriteableDatabase = null;
	protected SQLiteDatabase mReadableDatabase = null;


	public DatabaseHandler(Context context) {
	}

	public synchronized void close() {
		if (null != mReadableDatabase) {
			mReadableDatabase.close();
			mReadableDatabase = null;
		}
		if (null != mWriteableDatabase) {
			mWriteableDatabase.close();
			mWriteableDatabase = null;
		}
		if(null != mDatabaseHelper)
			mDatabaseHelper.close();
	}

	/**
	 * Closes any writable handle first, then opens the readable handle once and hands back that
	 * cached handle on later calls.
	 */
	protected synchronized SQLiteDatabase getReadableDatabase() {
		if (null != mWriteableDatabase) {
			mWriteableDatabase.close();
			mWriteableDatabase = null;
		}
		if (null == mReadableDatabase || !mReadableDatabase.isOpen())
			mReadableDatabase = mDatabaseHelper.getReadableDatabase();
		SQLiteDatabase res = mReadableDatabase;
		return res;
	}

	/**
	 * Mirror of getReadableDatabase: closes the readable handle, which also ends cursors still
	 * reading from it.
	 */
	protected synchronized SQLiteDatabase getWritableDatabase() {
		if (null != mReadableDatabase) {
			mReadableDatabase.close();
			mReadableDatabase = null;
		}
		if (null == mWriteableDatabase || !mWriteableDatabase.isOpen())
			mWriteableDatabase = mDatabaseHelper.getWritableDatabase();
		SQLiteDatabase res = mWriteableDatabase;
		return res;
	}


	public synchronized int getDatabaseVersion() {
		// Stays -1 when opening the database throws SQLiteException.
		int res = -1;
		try {
			SQLiteDatabase db = getReadableDatabase();
			res = db.getVersion();
		} catch (SQLiteException e) {
		}
		return res;
	}


	public synchronized boolean isTableExists(String table) {
		Cursor cursor = null;
		boolean res = false;
		try {
			SQLiteDatabase db = getReadableDatabase();
			// sqlite_master holds indexes, views and triggers as well as tables, so any schema
			// object with this name counts as a match.
			cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE name=?;", new String[] { table });
			if (null != cursor && cursor.getCount() > 0)
				res = true;
			cursor.close();
		} catch (Throwable t) {
			res = false;
		}
		return res;
	}

	public synchronized long insert(String table, ContentValues values) {
		// Returns the new row id, or -1 when SQLiteDatabase.insert fails.
		long res = getWritableDatabase().insert(table, "", values);
		return res;
	}

	public synchronized int update(String table, ContentValues values, String where, String[] whereArgs) {
		int res = 0;
		getWritableDatabase();
		SQLiteDatabase db = getWritableDatabase();
		if (null != db)
			res = db.update(table, values, where, whereArgs);
		return res;
	}

	public synchronized int delete(String table, String where, String[] whereArgs) {
		int res = 0;
		SQLiteDatabase db = getWritableDatabase();
		if (null != db)
			res = db.delete(table, where, whereArgs);
		return res;
	}

	/**
	 * Delete all data of the provided table
	 */
	public synchronized boolean deleteAll(String table) {
		boolean res = false;
		try {
			// True only means the delete did not throw; an empty table also gives true.
			getWritableDatabase().delete(table, null, null);
			res = true;
		} catch (Exception e) {
		}
		return res;
	}

	public synchronized Cursor query(String table, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor res = null;
		SQLiteDatabase db = getReadableDatabase();
		if (null != db) {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			if (null != qb) {
				// The table string goes into FROM unchanged, so it may be a join expression; GROUP
				// BY and HAVING are always null.
				qb.setTables(table);
				res = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			}
		}
		return res;
	}

	/**
	 * Query with direct sql command.
	 * 
	 * @param query
	 *            : String command sql
	 */
	public synchronized Cursor rawQuery(String query, String[] selectionArgs) {
		Cursor res = null;
		SQLiteDatabase db = getReadableDatabase();
		if (null != db)
			res = db.rawQuery(query, selectionArgs);
		return res;
	}

	/**
	 * Runs on the writable handle, so any open readable handle and its cursors are closed first.
	 */
	public synchronized void execSQL(String sql) {
		SQLiteDatabase db = getWritableDatabase();
		if (null != db)
			db.execSQL(sql);
	}

}
