/*
 * Opens the app's SQLite database, ralvenia.db at schema version 8, through a helper that either
 * creates the item, history and image tables or migrates an older item table in place. The handler
 * replaces the base class's helper with AttDatabaseHelper right after construction. Both database
 * getters rebuild that helper when the base class returns a closed database. Upgrades run in two
 * steps: onUpgrade stores the old version in needUpgrade and then calls onCreate, which reads that
 * field to choose between migrating and creating fresh.
 */
package com.garvofen.switcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ralvenia.sdk.premium.database.DatabaseHandler;

public class ApplicationDatabaseHandler extends DatabaseHandler
{
	private static final String	DATABASE_NAME				= "ralvenia.db";
	private static final int	DATABASE_VERSION			= 8;
	private Context			mContext					= null;

	/**
	 * Constructor
	 */
	public ApplicationDatabaseHandler(Context context)
	{
		super(context);
		mContext = context;
		// Because AttDatabaseHelper opens a writable database in its own constructor, creation or
		// migration happens here, on the caller's thread, not at first use.
		mDatabaseHelper = new AttDatabaseHelper(context);
	}

	@Override
	protected synchronized SQLiteDatabase getReadableDatabase()
	{
		// Makes at most three attempts. A null or open database ends the loop at once. A closed
		// one is closed again, the handler is closed and a new helper is built before the next
		// try. After three closed results, the last one is returned as it is.
		SQLiteDatabase res = null;
		// Several attempts to get an open database
		for (int i = 0; i != 3; i++)
		{
			res = super.getReadableDatabase();
			if ((null != res) && (false == res.isOpen()))
			{
				res.close();
				close();
				mDatabaseHelper = null;
				mDatabaseHelper = new AttDatabaseHelper(mContext);
			}
			else
			{
				break;
			}
		}
		return res;
	}

	@Override
	protected synchronized SQLiteDatabase getWritableDatabase()
	{
		// Same three-attempt loop as getReadableDatabase, for write access. Both getters
		// synchronize on this handler, so they never rebuild the helper at the same time.
		SQLiteDatabase res = null;
		// Several attempts to get an open database
		for (int i = 0; i != 3; i++)
		{
			res = super.getWritableDatabase();
			if ((null != res) && (false == res.isOpen()))
			{
				res.close();
				close();
				mDatabaseHelper = null;
				mDatabaseHelper = new AttDatabaseHelper(mContext);
			}
			else
			{
				break;
			}
		}
		return res;
	}

	/**
	 * AttDatabaseHelper Helper to initialize the database
	 */
	class AttDatabaseHelper extends SQLiteOpenHelper
	{
		/**
		 * -1 means onCreate builds a new schema. Any other value is the old schema version
		 * recorded by onUpgrade, and onCreate resets it to -1 after migrating.
		 */
		private int	needUpgrade	= -1;

		public AttDatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			// Opening a writable database here makes SQLiteOpenHelper run onCreate or onUpgrade
			// during construction.
			@SuppressWarnings("unused") SQLiteDatabase db = getWritableDatabase();
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			if (-1 != needUpgrade)
			{
				// UPGRADE
				if (needUpgrade < 4)
				{
					// Below version 4, the rows are read before user_edited is added, and then
					// each row, matched by its _id, gets the value "false". The loop runs
					// getCount() times, so an empty table gets no updates.
					String query = SQLiteQueryBuilder.buildQueryString(false, "item", null, null, null, null, null, null);
					Cursor itemCursor = db.rawQuery(query, null);
					itemCursor.moveToFirst();
					int length = itemCursor.getCount();
					db.execSQL("ALTER TABLE item ADD COLUMN user_edited text;");
					for (int i = 0; i < length; ++i)
					{
						String id = itemCursor.getString(itemCursor.getColumnIndex("_id"));
						String where = "_id = " + id;
						ContentValues values = new ContentValues();
						values.put("user_edited", "false");
						db.update("item", values, where, null);
						itemCursor.moveToNext();
					}
					itemCursor.close();
				}
				if (needUpgrade < 8)
				{
					// backUpTableV8 rebuilds item with only its nine original columns, so icon,
					// viewed and brand are gone afterwards and the three ALTER statements must
					// follow it. Each ALTER sits in its own try, so one that fails does not stop
					// the rest.
					backUpTableV8(db);
					try
					{
						db.execSQL("ALTER TABLE item ADD COLUMN icon text;");
					}
					catch (Throwable t)
					{
					}
					try
					{
						db.execSQL("ALTER TABLE item ADD COLUMN viewed text;");
					}
					catch (Throwable t)
					{
					}
					try
					{
						db.execSQL("ALTER TABLE item ADD COLUMN brand text;");
					}
					catch (Throwable t)
					{
					}
					String query = SQLiteQueryBuilder.buildQueryString(false, "item", null, null, null, null, null, null);
					Cursor itemCursor = db.rawQuery(query, null);
					itemCursor.moveToFirst();
					int length = itemCursor.getCount();
					for (int i = 0; i < length; ++i)
					{
						String id = itemCursor.getString(itemCursor.getColumnIndex("_id"));
						// thumb_url picks the icon. Example: "URL-INDI" gives type_web, a null
						// value is rewritten to "NOTES" and gives type_text, and any unknown value
						// also falls back to type_text. Every row also gets viewed "true" and an
						// empty brand.
						String thumbUrl = itemCursor.getString(itemCursor.getColumnIndex("thumb_url"));
						String where = "_id = " + id;
						ContentValues values = new ContentValues();
						if (null == thumbUrl)
						{
							thumbUrl = "NOTES";
							values.put("thumb_url", "NOTES");
						}
						values.put("viewed", "true");
						values.put("brand", "");
						if (thumbUrl.equals("TEL"))
						{
							values.put("icon", "type_tel");
						}
						else if (thumbUrl.equals("VCARD"))
						{
							values.put("icon", "type_contact");
						}
						else if (thumbUrl.equals("SMS"))
						{
							values.put("icon", "type_sms");
						}
						else if (thumbUrl.equals("1D"))
						{
							values.put("icon", "type_1d");
						}
						else if (thumbUrl.equals("URL") || thumbUrl.equals("URL-INDI"))
						{
							values.put("icon", "type_web");
						}
						else if (thumbUrl.equals("VCARD-INDI"))
						{
							values.put("icon", "type_contact_indirect");
						}
						else if (thumbUrl.equals("NOTES"))
						{
							values.put("icon", "type_text");
						}
						else
						{
							values.put("icon", "type_text");
						}
						db.update("item", values, where, null);
						itemCursor.moveToNext();
					}
					itemCursor.close();
					// Below version 8 there is no image table, so it is created here; a fresh
					// install gets it in the CREATE NEW branch instead.
					String createQuery = "CREATE TABLE image (_id INTEGER PRIMARY KEY,last_update TEXT,local_URL TEXT,media TEXT,net_url TEXT);";
					db.execSQL(createQuery);
				}
				// Reset so that a later onCreate call on this helper builds a new schema instead
				// of migrating again.
				needUpgrade = -1;
			}
			else
			{
				// CREATE NEW
				String createQuery = "CREATE TABLE item (_id INTEGER PRIMARY KEY,thumb_url TEXT,product_title TEXT, brand TEXT, date TEXT,hour TEXT,selected TEXT,starred TEXT,type TEXT,user_edited TEXT,icon STRING,viewed TEXT);";
				// The fresh item table already has user_edited, icon, viewed and brand, so a new
				// install never needs the migration steps above.
				db.execSQL(createQuery);
				createQuery = "CREATE TABLE history (_id INTEGER PRIMARY KEY,item_id TEXT);";
				db.execSQL(createQuery);
				createQuery = "CREATE TABLE image (_id INTEGER PRIMARY KEY,last_update TEXT,local_URL TEXT,media TEXT,net_url TEXT);";
				db.execSQL(createQuery);
			}
		}

		private synchronized void backUpTableV8(SQLiteDatabase db)
		{
			// Check table existence
			try
			{
				// If sqlite_master has no entry named item, there is nothing to rebuild and the
				// method returns. An exception from this check is swallowed and the rebuild goes
				// ahead.
				String query = "SELECT name FROM sqlite_master WHERE name='item';";
				Cursor cursor = db.rawQuery(query, null);
				if ((null == cursor) || (0 == cursor.getCount()))
				{
					cursor.close();
					return;
				}
				cursor.close();
			}
			catch (Throwable t)
			{
			}
			// ATTENTION-:
			// BACKUP TABLE ONLY ONCE A TIME A VERSION UPGRADE LAUNCHED
			// !!!
			// TAKE CARE :-)
			String createNewTable = "CREATE TABLE item_backup (_id INTEGER PRIMARY KEY,thumb_url TEXT,product_title TEXT,date TEXT,hour TEXT,selected TEXT,starred TEXT,type TEXT,user_edited TEXT);";
			// Copy out, drop, recreate, copy back: item ends up with the nine listed columns and
			// its rows intact, and item_backup is dropped at the end. An existing item_backup
			// table would make this first CREATE throw.
			db.execSQL(createNewTable);
			String copyDataOnNewTable = "INSERT INTO item_backup SELECT _id,thumb_url,product_title,date,hour,selected,starred,type,user_edited  FROM item;";
			db.execSQL(copyDataOnNewTable);
			String dropOldTable = "DROP TABLE item;";
			db.execSQL(dropOldTable);
			String createOldTable = "CREATE TABLE item (_id INTEGER PRIMARY KEY,thumb_url TEXT,product_title TEXT,date TEXT,hour TEXT,selected TEXT,starred TEXT,type TEXT,user_edited TEXT);";
			db.execSQL(createOldTable);
			String pasteDataOnOldTable = "INSERT INTO item SELECT _id,thumb_url,product_title,date,hour,selected,starred,type,user_edited  FROM item_backup;";
			db.execSQL(pasteDataOnOldTable);
			String dropBackupTable = "DROP TABLE item_backup;";
			db.execSQL(dropBackupTable);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// For an upgrade, only the old version is stored and onCreate migrates. Example: from
			// version 3 both the below-4 and below-8 steps run; from 5 only the below-8 step runs.
			// Otherwise the four tables are dropped and onCreate builds a new schema.
			if (oldVersion < newVersion)
			{
				needUpgrade = oldVersion;
			}
			else
			{
				db.execSQL("DROP TABLE IF EXISTS item");
				db.execSQL("DROP TABLE IF EXISTS history");
				db.execSQL("DROP TABLE IF EXISTS profile");
				db.execSQL("DROP TABLE IF EXISTS image");
			}

			onCreate(db);
		}

	}

}
