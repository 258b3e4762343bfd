/*
 * Gives DatabaseHandler a SQLite helper for the file ralvenia.db. The file holds an item table
 * (thumbnail URL, title, brand, date, hour, selected, type) and a history table of item ids. The
 * helper opens and closes a writable database in its constructor, so the tables are created or
 * upgraded when the handler is built.
 */
package com.ralvenia.sdk.premium.management;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvenia.sdk.premium.database.DatabaseHandler;

public class SdkDatabaseHandler extends DatabaseHandler {
	protected static final String DATABASE_NAME = "ralvenia.db";
	public static int DATABASE_VERSION = 1;

	public SdkDatabaseHandler(Context context) {
		super(context);

		// Assigns the inherited helper field after super() has returned.
		mDatabaseHelper = new SdkDatabaseHelper(context);
	}

	class SdkDatabaseHelper extends SQLiteOpenHelper {
		// Hold the current state of the database (if needed
		// to be upgraded or not).
		private int needUpgrade = -1;

		public SdkDatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			// Opening and closing a writable database makes SQLiteOpenHelper run onCreate() or
			// onUpgrade() during construction.
			this.getWritableDatabase().close();
		}

		public SdkDatabaseHelper(Context context, int dataBaseVersion) {
			super(context, DATABASE_NAME, null, dataBaseVersion);
			this.getWritableDatabase().close();
		}

		public void onCreate(SQLiteDatabase db) {
			if (needUpgrade != -1) {
				needUpgrade = -1;
			} else {
				String sql = "CREATE TABLE item (_id INTEGER PRIMARY KEY,thumb_url TEXT,product_title TEXT, brand TEXT, date TEXT,hour TEXT,selected TEXT,type TEXT);";
				db.execSQL(sql);

				sql = "CREATE TABLE history (_id INTEGER PRIMARY KEY,item_id TEXT);";
				db.execSQL(sql);
			}
		}

		/**
		 * When oldVersion is below newVersion, both tables and their rows are kept. Otherwise both
		 * tables are dropped, and onCreate() below rebuilds them.
		 */
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (oldVersion < newVersion) {
				needUpgrade = oldVersion;
			} else {
				db.execSQL("DROP TABLE IF EXISTS item");
				db.execSQL("DROP TABLE IF EXISTS history");
			}

			onCreate(db);
		}
	}
}
