/*
 * Opens the SQLite file ralvenia.db at schema version 7 and creates or migrates its tables while
 * the helper is being constructed. A fresh database gets seven tables, plus one default row each
 * in parameters and profile. An upgrade goes through onUpgrade, which stores the old version in
 * pendingVersion and then calls onCreate. onCreate sees that field, runs in ascending order every
 * migration block whose version is above the stored one, and then resets the field. The version 7
 * step calls rebuildItemTable to recreate item without its icon column before adding that column
 * back and filling it.
 */
package com.garvofen.att.codescanner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

/**
 * Classe de gestion de la base de donnees
 */
final class DatabaseHelper extends SQLiteOpenHelper {


    /** Ancienne version a migrer dans onCreate, -1 si aucune */
    private int pendingVersion = -1;

    /**
     * Constructeur.
     */
	public DatabaseHelper(Context context) {
		// Version 7 is the target schema. An older stored file leads to onUpgrade with its
		// version, and a missing file leads to onCreate with pendingVersion still at -1.
		super(context, "ralvenia.db", null, 7);
		// Opening the database here makes creation or migration happen during construction rather
		// than at the first query.
		getWritableDatabase();
	}

    
    /**
	 * Reconstruction de la table item.
	 * 
	 * @param db
	 *            : SQLiteDatabase
	 */
	private static synchronized void rebuildItemTable(SQLiteDatabase db) {
		String originalTabelName = "item";
		String tabelNameBuffer = "item_backup";
		
		String command = "";
		
		//test if the current table is existing
		try{
			// Looks for an entry named item in sqlite_master. With no rows there is nothing to
			// copy, and the method returns before changing the schema. An exception from this
			// check is swallowed and the rebuild goes on.
			Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE name='" + originalTabelName + "';" , null);
			if (c == null || c.getCount() == 0)
			{
				c.close();
				return;
			}
			c.close();
		}
		catch(Throwable t){
			
		}
		
		//create backup table
		command = "CREATE TABLE " + tabelNameBuffer + " (_id INTEGER PRIMARY KEY," + 
		"thumb_url TEXT," +
		"product_title TEXT," + 
		"date TEXT," +
		"hour TEXT," + 
		"best_price TEXT," + 
		"selected TEXT," + 
		"best_offer_url TEXT," + 
		"starred TEXT," + 
		"type TEXT," + 
		"user_edited TEXT," +
		"real_date TEXT);";
		
		// The backup has the same twelve columns, in the same order, as the rebuilt item table.
		// This CREATE fails if a table named item_backup already exists.
		db.execSQL(command);
		
		//copy data to backup table
		command = "INSERT INTO " + tabelNameBuffer + " SELECT " + 
		"_id," +
		"thumb_url," +
		"product_title," + 
		"date," +
		"hour," + 
		"best_price," + 
		"selected," + 
		"best_offer_url," + 
		"starred," + 
		"type," + 
		"user_edited," +
		"real_date " + 
		" FROM " + originalTabelName + ";";
		
		// Columns are named one by one, so an extra item column such as icon is left out of the
		// copy. The source must already hold all twelve columns; the version 4 and 6 steps add
		// user_edited and real_date to older files.
		db.execSQL(command);
		
		//delete original item table
		command = "DROP TABLE " + originalTabelName + ";";		
		// Dropping and recreating item is how the icon column is removed. Until the copy back
		// below, the rows exist only in item_backup.
		db.execSQL(command);
		
		//recreate original item table
		command = "CREATE TABLE " + originalTabelName + " (_id INTEGER PRIMARY KEY," + 
		"thumb_url TEXT," +
		"product_title TEXT," + 
		"date TEXT," +
		"hour TEXT," + 
		"best_price TEXT," + 
		"selected TEXT," + 
		"best_offer_url TEXT," + 
		"starred TEXT," + 
		"type TEXT," + 
		"user_edited TEXT," +
		"real_date TEXT);";
		
		// The new item table has the backup's column order and no icon, so the INSERT below, which
		// lists no target columns, lines up by position.
		db.execSQL(command);
		
		//copy from back up to original table
		command = "INSERT INTO " + originalTabelName + " SELECT " + 
		"_id," +
		"thumb_url," +
		"product_title," + 
		"date," +
		"hour," + 
		"best_price," + 
		"selected," + 
		"best_offer_url," + 
		"starred," + 
		"type," + 
		"user_edited," +
		"real_date " + 
		" FROM " + tabelNameBuffer + ";";
		
		db.execSQL(command);
		
		//delete backup table
		command = "DROP TABLE " + tabelNameBuffer + ";";
		// Dropping the backup leaves no item_backup behind, so a later rebuild can create it
		// again.
		db.execSQL(command);
	}
    
    
    /**
     * Methode executee lors de la creation de la base de donnees
     * 
     * @param db - la base de donnees
     * 
     * @return aucune
     */
	@Override
	public void onCreate(SQLiteDatabase db) {
	    String command = "";
	    Cursor cur = null;
	    int ind = 0;
	    ContentValues value;
	    int nbRows = 0;
	    String id, date, hour, where, thumbUrl;
	    
	    // -1 means a fresh database. Any other value is the version stored by onUpgrade, and the
	    // blocks below add up: for example, a stored 5 skips the 4 and 5 blocks and runs 6, then
	    // 7.
	    if(pendingVersion != -1) {
                // Update database
                /** VERSION 4 */
                if (pendingVersion < 4) {
                        // The cursor over all item rows is opened before the ALTER, and its row
                        // count bounds the loop. An empty table gives 0, and the loop does
                        // nothing.
                        cur = db.rawQuery(SQLiteQueryBuilder.buildQueryString(
                                        false, "item", null, null, null, null, null,
                                        null), null);
                        cur.moveToFirst();

                        nbRows = cur.getCount();
                        db
                                        .execSQL("ALTER TABLE item ADD COLUMN user_edited text;");
                        for (int i = 0; i < nbRows; i++) {
                                ind = cur.getColumnIndex("_id");
                                id = cur.getString(ind);
                                where = "_id = " + id;

                                value = new ContentValues();
                                value.put("user_edited", "false");

                                // Each existing row gets the text false in user_edited, matched by
                                // its _id with one UPDATE per row.
                                db.update("item", value, where, null);

                                cur.moveToNext();
                        }

                        cur.close();
                }

                /** VERSION 5 */
                if (pendingVersion < 5) {

                        cur = db
                                        .rawQuery(SQLiteQueryBuilder.buildQueryString(false,
                                                        "parameters", null, null, null, null, null,
                                                        null), null);
                        cur.moveToFirst();

                        nbRows = cur.getCount();
                        // Both counters are added and then set to 0 on every existing parameters
                        // row. These are the same values the fresh-install branch inserts.
                        db.execSQL("ALTER TABLE parameters ADD COLUMN nb_launch integer;");
                        db.execSQL("ALTER TABLE parameters ADD COLUMN dont_ask_nag integer;");

                        for (int i = 0; i < nbRows; i++) {
                                ind = cur.getColumnIndex("_id");
                                id = cur.getString(ind);
                                where = "_id = " + id;

                                value = new ContentValues();
                                value.put("dont_ask_nag", 0);
                                value.put("nb_launch", 0);
                                db.update("parameters", value, where, null);
                                cur.moveToNext();
                        }
                        cur.close();
                }

                /** VERSION 6 */
                if (pendingVersion < 6) {

                        cur = db
                                        .rawQuery(SQLiteQueryBuilder.buildQueryString(false,
                                                        "item", null, null, null, null, null,
                                                        null), null);
                        cur.moveToFirst();

                        nbRows = cur.getCount();
                        // Ajout de la date reelle et du logo produit
                        db.execSQL("ALTER TABLE item ADD COLUMN real_date text;");
                        // icon is added here but left empty; the version 7 step fills it.
                        db.execSQL("ALTER TABLE item ADD COLUMN icon text;");

                        String fulldate;
                        for (int i = 0; i < nbRows; i++) {

                                ind = cur.getColumnIndex("_id");
                                id = cur.getString(ind);

                                ind = cur.getColumnIndex("date");
                                date = cur.getString(ind);

                                ind = cur.getColumnIndex("hour");
                                hour = cur.getString(ind);

                                where = "_id = " + id;

                                value = new ContentValues();

                                // real_date joins the two stored text fields, so date D and hour H
                                // give "D @ H". A null date or hour becomes the word null through
                                // string concatenation.
                                fulldate = date + " @ " + hour;
                                value.put("real_date", fulldate);

                                db.update("item", value, where, null);
                                cur.moveToNext();
                        }
                        cur.close();
                }

                /** VERSION 7 */
                if(pendingVersion < 7){
                    String tmp = null;
                    String fulldate;
                    // After the rebuild, item has no icon column, so the ALTER below adds it. An
                    // SQLException from that ALTER is ignored.
                    rebuildItemTable(db);
                    try {
							db.execSQL("ALTER TABLE item ADD COLUMN icon text;");
                    } catch (SQLException e) {}
                    // Rows are read again because the table has just been recreated.
                    cur = db.rawQuery(SQLiteQueryBuilder.buildQueryString(false,
                            "item", null, null, null, null, null, null), null);
                    cur.moveToFirst();
                    nbRows = cur.getCount();
                    for (int i = 0; i < nbRows; i++) {
                        ind = cur.getColumnIndex("_id");
                        id = cur.getString(ind);
                        ind = cur.getColumnIndex("date");
                        date = cur.getString(ind);
                        ind = cur.getColumnIndex("hour");
                        hour = cur.getString(ind);
                        ind = cur.getColumnIndex("thumb_url");
                        thumbUrl = cur.getString(ind);
                        where = "_id = " + id;
                        value = new ContentValues();
                        // A missing thumb_url is stored as NOTES and also drives the icon choice,
                        // so such rows get the icon notes.
                        if (thumbUrl == null) {
                             thumbUrl = "NOTES";
                             value.put("thumb_url", "NOTES");
                        }
                        fulldate = date + " @ " + hour;
                        value.put("real_date", fulldate);
                        tmp = thumbUrl;
                        // Maps thumb_url to icon with case-sensitive matches: TEL to call, VCARD
                        // to vcard, SMS to sms, URL and URL-INDI to url, VCARD-INDI to vcard_indi,
                        // anything else to notes.
                        if (tmp.equals("TEL")) value.put("icon", "call");
                        else if (tmp.equals("VCARD")) value.put("icon", "vcard");
                        else if (tmp.equals("SMS")) value.put("icon", "sms");
                        else if (tmp.equals("URL") || tmp.equals("URL-INDI"))
                                value.put("icon", "url");
                        else if (tmp.equals("VCARD-INDI"))
                                value.put("icon", "vcard_indi");
                        else value.put("icon", "notes");
                        // One UPDATE per row writes real_date and icon, and also thumb_url when it
                        // was null.
                        db.update("item", value, where, null);
                        cur.moveToNext();
                    }
                    cur.close();
                }

                // reset pending version
                pendingVersion = -1;
        } else {
                /** ITEMS */
                command = "CREATE TABLE item (_id INTEGER PRIMARY KEY,"
                                + "thumb_url TEXT," + "product_title TEXT," + "date TEXT,"
                                + "hour TEXT," + "best_price TEXT," + "selected TEXT,"
                                + "best_offer_url TEXT," + "starred TEXT," + "type TEXT,"
                                + "user_edited TEXT," + "icon TEXT,"
                                + "real_date TEXT);";
                // A fresh item table already has user_edited, icon and real_date, the columns the
                // migration steps add to older files.
                db.execSQL(command);

                /** HISTORY */
                command = "CREATE TABLE history"
                                + " (_id INTEGER PRIMARY KEY," + "item_id TEXT);";
                db.execSQL(command);

                /** LISTS */
                command = "CREATE TABLE lists"
                                + " (_id INTEGER PRIMARY KEY," + "name TEXT," + "nb_articles TEXT);";
                db.execSQL(command);

                /** PRODUCTS_IN_LISTS */
                command = "CREATE TABLE products_in_lists"
                                + " (_id INTEGER PRIMARY KEY,"
                                + "item_id TEXT," + "lists_id TEXT);";
                db.execSQL(command);

                /** PRICE ALERT */
                command = "CREATE TABLE price_alert"
                                + " (_id INTEGER PRIMARY KEY," + "alert_price TEXT,"
                                + "alert_currency TEXT," + "alert_email TEXT," + "alert_item_id TEXT,"
                                + "alert_id TEXT);";
                db.execSQL(command);

                /** PARAMETRES */
                command = "CREATE TABLE parameters"
                                + " (_id INTEGER PRIMARY KEY," + "sound INTEGER,"
                                + "vibration INTEGER," + "geolocalisation INTEGER,"
                                + "firstlaunch INTEGER," + "nickname TEXT," + "currency TEXT,"
                                + "uuid TEXT," + "web_confirmation INTEGER,"
                                + "vcard_confirmation INTEGER," + "nb_launch INTEGER,"
                                + "dont_ask_nag INTEGER);";
                db.execSQL(command);

                /** PROFIL */
                command = "CREATE TABLE profile"
                                + " (_id INTEGER PRIMARY KEY," + "displayed_once INTEGER,"
                                + "zip_code TEXT," + "age TEXT," + "gender TEXT,"
                                + "activate TEXT);";
                db.execSQL(command);

                // DecodeHandler reads the sound and vibration flags from the first parameters row,
                // so these defaults switch both on after a fresh install.
                ContentValues content = new ContentValues();

                /** PARAMETRES */
                content.put("sound", 1);
                content.put("vibration", 1);
                content.put("geolocalisation", 1);
                content.put("firstlaunch", 1);
                content.put("currency", "");
                content.put("uuid", "");

                content.put("web_confirmation", 1);
                content.put("vcard_confirmation", 1);
                content.put("nb_launch", 0);
                content.put("dont_ask_nag", 0);
                db.insert("parameters", null, content);

                /** PROFIL */
                content = new ContentValues();
                content.put("activate", "");
                content.put("age", "");
                // displayed_once is passed as the string 0. The INTEGER column affinity makes
                // SQLite store it as a number.
                content.put("displayed_once", "0");
                content.put("gender", "");
                content.put("zip_code", "");
                db.insert("profile", null, content);
        }
		
	}

	
    /**
     * Methode executee lors de la mise a jour de la base de donnees
     * 
     * @param db - la version existante de la base
     * @param oldVersion - L'ancienne version
     * @param newVersion - La nouvelle version
     * 
     * @return aucune
     */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	    // When the stored version is older, only that version is recorded here and onCreate below
	    // does the migration. Otherwise every table is dropped, and onCreate builds the fresh
	    // schema with default rows.
	    if(oldVersion < newVersion) {
	        // store version for onCreate
	        pendingVersion = oldVersion;
	    } else {
                Log.w("DatabaseHandler", "Upgrading database from version " + oldVersion + " to "
                                + newVersion + ", which will destroy all old data");

                db.execSQL("DROP TABLE IF EXISTS item");
                db.execSQL("DROP TABLE IF EXISTS history");
                db.execSQL("DROP TABLE IF EXISTS lists");
                db.execSQL("DROP TABLE IF EXISTS products_in_lists");
                db.execSQL("DROP TABLE IF EXISTS price_alert");

                db.execSQL("DROP TABLE IF EXISTS parameters");
                db.execSQL("DROP TABLE IF EXISTS profile");

        }
	    // Runs on both paths: with pendingVersion set it migrates, and with -1 it creates every
	    // table.
	    onCreate(db);
	}
	
}
