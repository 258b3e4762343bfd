/*
 * Wraps one SQLite database through a static SQLiteOpenHelper. It offers insert, update, delete
 * and cursor queries over seven tables: items, history, lists, products in lists, price alerts,
 * parameters and profile. Every operation first calls getReadableDatabase or getWritableDatabase,
 * each of which takes the helper's one shared database, left open until close(). The nested
 * BaseColumns classes supply the column names used by the CREATE statements and by callers. The
 * helper creates all tables with one default parameters row and one default profile row; any
 * upgrade drops and recreates them.
 */
package com.garvofen.att.codescanner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.util.Log;

public class DatabaseHandler
{
    private static final String CLASS_NAME = "DatabaseHandler";
    
	/**
	 * Raising this value makes the helper call onUpgrade on existing installs, which drops every
	 * table and its data.
	 */
	private static final int DATABASE_VERSION = 5;
	private static final String DATABASE_NAME = "ralvenia.db";
	private static final String RALVENIA_TABLE_ITEM = "item";
	private static final String RALVENIA_TABLE_HISTORY = "history";
	private static final String RALVENIA_TABLE_PRODUCT_LIST = "lists";
	private static final String RALVENIA_TABLE_PRODUCTS_IN_LISTS = "products_in_lists";
	private static final String RALVENIA_TABLE_PRICE_ALERT = "price_alert";
	public static final String RALVENIA_TABLE_PARAMETERS = "parameters";
	private static final String RALVENIA_TABLE_PROFILE = "profile";
	
	/**
	 * Static, so every instance shares one helper, built by the first constructor call with that
	 * call's context. close() does not null it, so instances created later reuse the same helper
	 * object.
	 */
	private static DatabaseHelper mDatabaseHelper = null;
	
	public DatabaseHandler(Context context) 
	{
		if (mDatabaseHelper == null)
			mDatabaseHelper = new DatabaseHelper(context);
	}

	public void close()
	{
		// Also clears Manager's cached handler, so the next Manager.getDataBaseHandler builds a
		// new instance, which still reuses the static helper.
		mDatabaseHelper.close();
        Manager.setBaseNull();
	}
	
	public SQLiteDatabase getReadableDatabase()
	{
		// The helper hands out one shared database, which stays open until close(), so cursors
		// returned earlier stay readable.
		return (mDatabaseHelper.getReadableDatabase());
	}
	
	public SQLiteDatabase getWritableDatabase()
	{
		// Mirror of getReadableDatabase.
		return (mDatabaseHelper.getWritableDatabase());
	}
	
	// Insert into the database
	public long insert(ContentValues contentValues, String table)
	{
		SQLiteDatabase cr = getWritableDatabase();
		// The "" is the null-column hack argument. SQLiteDatabase.insert returns the new row id,
		// or -1 on error.
		return (cr.insert(table, "", contentValues));
	}
	
	// Update the database
	public boolean update(String valueUpdate, String columnUpdate, String value, String column, String table)
	{
		// The column name is concatenated into the filter, while the value is bound as a ?
		// argument.
		String strFilter = column + " = ?";
		ContentValues args = new ContentValues();
		args.put(columnUpdate, valueUpdate);
		SQLiteDatabase cr = getWritableDatabase();
		
		// True only when exactly one row changed. Zero rows, or several (for example two rows
		// matching the value), give false even though those rows were updated.
		return ((cr.update(table, args, strFilter, new String[] {value}) == 1));
	}
	
	// Remove Database entry
	public boolean delete(String value, String column, String table)
	{
		SQLiteDatabase db = getWritableDatabase();
		String strFilter = column + " = ?";
		
		// True when at least one matching row was removed.
		return (db.delete(table, strFilter, new String[] {value}) != 0);
	}
	
    public boolean deleteAll(String table)
    {
        SQLiteDatabase db = getWritableDatabase();
        
        // A null where clause removes every row. The method returns true whatever was deleted.
        db.delete(table, null, null);

        return (true);
    }
	
	// Run a raw query
	public Cursor read(String query)
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;
		
		// The query text is run as given, with no bound arguments.
		c = db.rawQuery(query, null);
		
		return (c);
	}
	public Cursor readLists()
    {
        SQLiteDatabase db = getReadableDatabase();
        // Returns all lists in ascending _ID order.
        String query = "SELECT * FROM " + RALVENIA_TABLE_PRODUCT_LIST + " ORDER BY " + Lists._ID;
        Cursor c = null;
        
        c = db.rawQuery(query, null);
        
        return (c);
    }
	
	public Cursor readHistory()
	{
	    SQLiteDatabase db = getReadableDatabase();
		// Implicit join: each history row paired with the item whose _ID equals its item_id, all
		// columns, ordered by date then hour, newest first. Both columns are TEXT, so this is text
		// ordering.
		String newQuery = SQLiteQueryBuilder.buildQueryString(false, RALVENIA_TABLE_HISTORY + "," + RALVENIA_TABLE_ITEM, null, 
	            History.ITEM_ID + " = " + RALVENIA_TABLE_ITEM + "." + Item._ID,
	            null, null, Item.DATE + " DESC, " + Item.HOUR + " DESC", null);
	    
	    return (db.rawQuery(newQuery, null));
	}
	
	public Cursor readHistory(String id)
	{
		SQLiteDatabase db = getReadableDatabase();
		final String[] projection = {Item.PRODUCT_TITLE};
		// Returns the title of item id once for each history row that references it, and nothing
		// if no history row does.
		String newQuery = SQLiteQueryBuilder.buildQueryString(false, RALVENIA_TABLE_HISTORY + "," + RALVENIA_TABLE_ITEM, projection, 
				History.ITEM_ID + " = " + RALVENIA_TABLE_ITEM + "." + Item._ID + " AND " + RALVENIA_TABLE_ITEM + "." + Item._ID + " = ?", null, null, null, null);
		return (db.rawQuery(newQuery, new String[] {id}));
	}
	
	public Cursor readHistoryTitleFromRequest(String request)
	{
		SQLiteDatabase db = getReadableDatabase();
		final String[] projection = {Item.PRODUCT_TITLE};
		// Same lookup keyed on Item.REQUEST, whose column is named "selected".
		String newQuery = SQLiteQueryBuilder.buildQueryString(false, RALVENIA_TABLE_HISTORY + "," + RALVENIA_TABLE_ITEM, projection, 
				History.ITEM_ID + " = " + RALVENIA_TABLE_ITEM + "." + Item._ID + " AND " + RALVENIA_TABLE_ITEM + "." + Item.REQUEST + " = ?", null, null, null, null);
		return (db.rawQuery(newQuery, new String[] {request}));
	}
	
	public Cursor readParameters()
	{
	    SQLiteDatabase db = getReadableDatabase();
        // Holds the single row inserted by onCreate. Callers move to the first row to read
        // settings.
        String query = "SELECT * FROM " + RALVENIA_TABLE_PARAMETERS;
        Cursor c = null;
        
        c = db.rawQuery(query, null);
        
        return (c);
	}
	
	public Cursor readProfile()
	{
	    SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT * FROM " + RALVENIA_TABLE_PROFILE;
        Cursor c = null;
        
        c = db.rawQuery(query, null);
        
        return (c);
	}
	
	// Deletes the item when nothing references it any more
	public boolean checkIntegrity(String idItem)
	{
		// Keeps the item and returns true while any history, list or price-alert row still
		// references it. Otherwise it deletes the item row and returns whether one was removed.
		// For example, item "7" found only in products_in_lists returns true and is kept.
		if (checkIfItemExistInHistory(idItem) == true || checkIfItemExistInList(idItem) == true 
				|| checkIfItemExistInPriceAlert(idItem) == true)
			return (true);
		return (delete(idItem, Item._ID, RALVENIA_TABLE_ITEM));
	}
	
	private boolean checkIfItemExistInHistory(String idItem)
	{
        // Each check opens its own readable handle. A count of 0 means no row references the id.
        SQLiteDatabase db = getReadableDatabase();
		String queryHistory = SQLiteQueryBuilder.buildQueryString(false, RALVENIA_TABLE_HISTORY, null, 
				History.ITEM_ID + " = ?", null, null, null, null);
		Cursor cursorHistory = db.rawQuery(queryHistory, new String[] {idItem});
		if (cursorHistory.getCount() == 0)
		{
			cursorHistory.close();
			return (false);
		}
		cursorHistory.close();
		return (true);
	}
	
    private boolean checkIfItemExistInList(String idItem)
    {
        SQLiteDatabase db = getReadableDatabase();
        String queryProducts = SQLiteQueryBuilder.buildQueryString(false, RALVENIA_TABLE_PRODUCTS_IN_LISTS, null, 
                ProductInLists.ITEM_ID + " = ?", null, null, null, null);
        // Matches on products_in_lists.item_id; one match is enough to keep the item.
        Cursor cursorProducts = db.rawQuery(queryProducts, new String[] {idItem});
        if (cursorProducts.getCount() == 0)
        {
            cursorProducts.close();
            return (false);
        }
        cursorProducts.close();
        return (true);
    }

	private boolean checkIfItemExistInPriceAlert(String idItem)
	{
        SQLiteDatabase db = getReadableDatabase();
		String queryProducts = SQLiteQueryBuilder.buildQueryString(false, RALVENIA_TABLE_PRICE_ALERT, null, 
				PriceAlert.ALERT_ITEM_ID + " = ?", null, null, null, null);
		// Matches on alert_item_id rather than alert_id.
		Cursor cursorPriceAlert = db.rawQuery(queryProducts, new String[] {idItem});
		if (cursorPriceAlert.getCount() == 0)
		{
			cursorPriceAlert.close();
			return (false);
		}
		cursorPriceAlert.close();
		return (true);
	}
	
	
	/**
	 * Item in Database.
	 */
	public static final class Item implements BaseColumns
	{
	    /**
	     * Thumbnail url.
	     * <P>Type: TEXT</P>
	     */
		public static final String THUMB_URL = "thumb_url";
		
		/**
		 * Product title.
		 * <P>Type: TEXT</P>
		 */
		public static final String PRODUCT_TITLE = "product_title";
		
		/**
		 * Date.
		 * <P>Type: TEXT</P>
		 */
		public static final String DATE = "date";
		
		/**
		 * Hour.
		 * <P>Type: TEXT</P>
		 */
		public static final String HOUR = "hour";
		
		/**
		 * Best price.
		 * <P>Type: TEXT</P>
		 */
		public static final String BEST_PRICE = "best_price";
		
		/**
		 * Request.
		 * <P>Type: TEXT</P>
		 */
		public static final String REQUEST = "selected";
		
		/**
		 * Best offer url.
		 * <P>Type: TEXT</P>
		 */
		public static final String BEST_OFFER_URL = "best_offer_url";
		
		/**
		 * Starred.
		 * <P>Type: TEXT</P>
		 */
		public static final String STARRED = "starred";
		
		/**
		 * Type.
		 * <P>Type: TEXT</P>
		 */
		public static final String TYPE = "type";
		
        /**
         * User edited.
         * <P>Type: TEXT</P>
         */
        public static final String USER_EDITED = "user_edited";
		
		/**
		 * Private so this class serves only as a holder of column names; the other nested classes
		 * follow the same pattern.
		 */
		private Item()
		{
			
		}
	}
	
	/**
	 * History in Database (Hourly ordered).
	 */
	public static final class History implements BaseColumns
	{
		/**
		 * Item id in Database.
		 * <P>Type: TEXT</P>
		 */		
		public static final String ITEM_ID = "item_id";
		
		private History()
		{
			
		}
	}
	
	/**
	 * Lists.
	 */
	public static final class Lists implements BaseColumns
	{
	    /**
	     * List name.
	     * <P>Type: TEXT</P>
	     */
		public static final String NAME = "name";
		
		/**
		 * Number of articles.
		 * <P>Type: TEXT</P>
		 */
		public static final String NB_ARTICLES = "nb_articles";
		
		private Lists()
		{
			
		}
	}
	
	/**
	 * Products in lists.
	 */
	public static final class ProductInLists implements BaseColumns
	{
	    /**
	     * Item id.
	     * <P>Type: TEXT</P>
	     */
		public static final String ITEM_ID = "item_id";
		
		/**
		 * List in wich the product is.
		 * <P>Type: TEXT</P>
		 */
		public static final String LISTS_ID = "lists_id";
		
		private ProductInLists()
		{
			
		}
	}
	
	/**
	 * Price alert.
	 */
	public static final class PriceAlert implements BaseColumns
	{
	    /**
	     * Alert price.
	     * <P>Type: TEXT</P>
	     */
		public static final String ALERT_PRICE = "alert_price";
		
		/**
		 * Alert currency
		 * <P>Type: TEXT</P>
		 */
		public static final String ALERT_CURRENCY = "alert_currency";
		
		/**
		 * Alert Email.
		 * <P>Type: TEXT</P>
		 */
		public static final String ALERT_EMAIL = "alert_email";
		
		/**
		 * Alert Item ID.
		 * <P>Type: TEXT</P>
		 */
		public static final String ALERT_ITEM_ID = "alert_item_id";
		
		/**
		 * Alert ID.
		 * <P>Type: TEXT</P>
		 */
		public static final String ALERT_ID = "alert_id";
		
		private PriceAlert()
		{
			
		}
	}
	
	/**
	 * Parameters.
	 */
	public static final class Parameters implements BaseColumns
	{
		/**
		 * Sound.
		 * <P>Type: INTEGER</P>
		 */
		public static final String SOUND = "sound";
		
		/**
		 * Vibration.
		 * <P>Type: INTEGER</P>
		 */
		public static final String VIBRATION = "vibration";
		
		/**
		 * Geolocalisation.
		 * <P>Type: INTEGER</P>
		 */
		public static final String GEOLOCALISATION = "geolocalisation";
		
        /**
         * First launch.
         * <P>Type: INTEGER</P>
         */		
		public static final String FIRST_LAUNCH = "firstlaunch";

        /**
         * Nickname.
         * <P>Type: TEXT</P>
         */
		public static final String NICKNAME = "nickname";
		
        /**
         * Currency.
         * <P>Type: TEXT</P>
         */
		public static final String CURRENCY = "currency";
		
        /**
         * Uuid.
         * <P>Type: TEXT</P>
         */
		public static final String UUID = "uuid";
		
        /**
         * Web confirmation.
         * <P>Type: INTEGER</P>
         */
		public static final String WEB_CONFIRMATION = "web_confirmation";
		
        /**
         * Vcard confirmation.
         * <P>Type: INTEGER</P>
         */
		public static final String VCARD_CONFIRMATION = "vcard_confirmation";
		
        /**
         * Number of time the application has been launched.
         * <P>Type: INTEGER</P>
         */
		public static final String NB_LAUNCH = "nb_launch";
		
        /**
         * Application will not present the Nag screen.
         * <P>Type: INTEGER</P>
         */
		public static final String DONT_ASK_NAG = "dont_ask_nag";
		
		private Parameters()
		{
			
		}
	}
	
	public static final class Profile implements BaseColumns
	{
	    
	    /**
         * Profile has been displayed once.
         * <P>Type: INTEGER</P>
         */
        public static final String DISPLAYED_ONCE = "displayed_once";
	    
	    /**
         * Zip code.
         * <P>Type: TEXT</P>
         */
        public static final String ZIP_CODE = "zip_code";
        
	    /**
         * Age.
         * <P>Type: TEXT</P>
         */
        public static final String AGE = "age";
        
	    /**
         * Gender.
         * <P>Type: TEXT</P>
         */
        public static final String GENDER = "gender";
        
	    /**
         * Activate.
         * <P>Type: TEXT</P>
         */
        public static final String ACTIVATE = "activate";
	    
	    private Profile()
	    {
	        
	    }
	    
	}
	
	/**
	 * Private and reached only through the static mDatabaseHelper, so onCreate and onUpgrade run
	 * at most once per open of the file.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		/**
		 * Opens with a caller-chosen version instead of DATABASE_VERSION. A version above the
		 * stored one runs onUpgrade.
		 */
		public DatabaseHelper(Context context, int version)
		{
			super(context, DATABASE_NAME, null, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			String query;
					
			// TABLE ITEM
			query = "CREATE TABLE " + RALVENIA_TABLE_ITEM + " (" + Item._ID + " INTEGER PRIMARY KEY,"
					+ Item.THUMB_URL + " TEXT," + Item.PRODUCT_TITLE + " TEXT," + Item.DATE + " TEXT," + Item.HOUR + " TEXT," 
					+ Item.BEST_PRICE + " TEXT," + Item.REQUEST + " TEXT," + Item.BEST_OFFER_URL + " TEXT," + Item.STARRED + " TEXT," 
					+ Item.TYPE + " TEXT," + Item.USER_EDITED + " TEXT" + ");";
			db.execSQL(query);
			
			// TABLE HISTORY
			query = "CREATE TABLE " + RALVENIA_TABLE_HISTORY + " (" + History._ID + " INTEGER PRIMARY KEY," + History.ITEM_ID
					+ " TEXT);";
			db.execSQL(query);
			
			// TABLE LISTS
			query = "CREATE TABLE " + RALVENIA_TABLE_PRODUCT_LIST + " (" + Lists._ID + " INTEGER PRIMARY KEY," + Lists.NAME + " TEXT,"
					+ Lists.NB_ARTICLES + " TEXT);";
			db.execSQL(query);
			
			// TABLE PRODUCTS IN LISTS 
			query = "CREATE TABLE " + RALVENIA_TABLE_PRODUCTS_IN_LISTS + " (" + ProductInLists._ID + " INTEGER PRIMARY KEY," 
					+ ProductInLists.ITEM_ID + " TEXT," + ProductInLists.LISTS_ID + " TEXT" + ");";
			db.execSQL(query);
			
			// TABLE PRICE ALERT
			query = "CREATE TABLE " + RALVENIA_TABLE_PRICE_ALERT + " (" + PriceAlert._ID + " INTEGER PRIMARY KEY,"
					+ PriceAlert.ALERT_PRICE + " TEXT," + PriceAlert.ALERT_CURRENCY + " TEXT," + PriceAlert.ALERT_EMAIL + " TEXT,"
					+ PriceAlert.ALERT_ITEM_ID + " TEXT," + PriceAlert.ALERT_ID + " TEXT" + ");";
			db.execSQL(query);
			
			// TABLE PARAMETER
			query = "CREATE TABLE " + RALVENIA_TABLE_PARAMETERS + " (" + Parameters._ID + " INTEGER PRIMARY KEY," 
					+ Parameters.SOUND + " INTEGER," + Parameters.VIBRATION + " INTEGER," 
					+ Parameters.GEOLOCALISATION + " INTEGER," + Parameters.FIRST_LAUNCH + " INTEGER," 
					+ Parameters.NICKNAME + " TEXT," + Parameters.CURRENCY + " TEXT," + Parameters.UUID + " TEXT,"
					+ Parameters.WEB_CONFIRMATION + " INTEGER," + Parameters.VCARD_CONFIRMATION + " INTEGER,"
					+ Parameters.NB_LAUNCH + " INTEGER," + Parameters.DONT_ASK_NAG + " INTEGER" + ");" ;
			db.execSQL(query);
			
			// TABLE PROFILE
            query = "CREATE TABLE " + RALVENIA_TABLE_PROFILE + " (" + Profile._ID + " INTEGER PRIMARY KEY," 
                    + Profile.DISPLAYED_ONCE + " INTEGER," + Profile.ZIP_CODE + " TEXT," 
                    + Profile.AGE + " TEXT," + Profile.GENDER + " TEXT," 
                    + Profile.ACTIVATE + " TEXT" + ");" ;
            db.execSQL(query);
			
			// Default values
			ContentValues values = new ContentValues();
			// Sound and vibration default to 1, which CameraMessageHandler treats as enabled.
			// Nickname is not set, so it starts as NULL.
			values.put(Parameters.SOUND, 1);
			values.put(Parameters.VIBRATION, 1);
			values.put(Parameters.GEOLOCALISATION, 1);
			values.put(Parameters.FIRST_LAUNCH, 1);
			values.put(Parameters.CURRENCY, "");
			values.put(Parameters.UUID, "");
			values.put(Parameters.WEB_CONFIRMATION, 1);
			values.put(Parameters.VCARD_CONFIRMATION, 1);
			values.put(Parameters.NB_LAUNCH, 0);
			values.put(Parameters.DONT_ASK_NAG, 0);
			// Values are non-empty, so no null-column hack is needed. This is the only parameters
			// row ever inserted here.
			db.insert(RALVENIA_TABLE_PARAMETERS, null, values);
			
			// Default values
            ContentValues profileValues = new ContentValues();
			profileValues.put(Profile.ACTIVATE, "");
			profileValues.put(Profile.AGE, "");
			// A string "0" goes into an INTEGER column; SQLite's integer affinity stores it as 0.
			profileValues.put(Profile.DISPLAYED_ONCE, "0");
			profileValues.put(Profile.GENDER, "");
			profileValues.put(Profile.ZIP_CODE, "");
            db.insert(RALVENIA_TABLE_PROFILE, null, profileValues);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// Runs whenever the stored version is below the requested one. All user data is
			// discarded, not migrated.
			Log.w(CLASS_NAME, "Upgrading database from version " + oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + RALVENIA_TABLE_ITEM);
			db.execSQL("DROP TABLE IF EXISTS " + RALVENIA_TABLE_HISTORY);
			db.execSQL("DROP TABLE IF EXISTS " + RALVENIA_TABLE_PRODUCT_LIST);
			db.execSQL("DROP TABLE IF EXISTS " + RALVENIA_TABLE_PRODUCTS_IN_LISTS);
			db.execSQL("DROP TABLE IF EXISTS " + RALVENIA_TABLE_PRICE_ALERT);
			db.execSQL("DROP TABLE IF EXISTS " + RALVENIA_TABLE_PARAMETERS);
			db.execSQL("DROP TABLE IF EXISTS " + RALVENIA_TABLE_PROFILE);
			// Recreates every table and reinserts the default parameters and profile rows.
			onCreate(db);
		}
	}
	
}
