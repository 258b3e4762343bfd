/*
 * Extends the SDK parameters with a counter of launches without an activated profile, and brings
 * settings over from a legacy parameters table. The constructor decides once. If the store is not
 * yet initialized but already has a UUID, it is marked initialized. Otherwise, if the database
 * holds a parameters table, its first row is copied into the settings; failing that, defaults are
 * written. Each of these paths resets the launch counter to 0. upgradeDatabase is a separate
 * static step that adds missing columns to that table for older schema versions.
 */
package com.garvofen.switcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ralvenia.sdk.premium.database.DatabaseHandler;
import com.ralvenia.sdk.premium.management.SdkParameters;

import java.lang.reflect.Method;
import java.util.UUID;

public class ApplicationParameters extends SdkParameters
{
	/**
	 * Storage key for the launch counter, read and written through readInt and writeInt.
	 */
	private static final String	NUM_LAUNCHES_WITHOUT_ACTIVATED_PROFILE	= "parameters_num_launches_without_activated_profile";

	public ApplicationParameters(DatabaseHandler db, Context context)
	{
		super(context);

		// When isInitialized() is already true, none of these branches run, so an initialized
		// store skips migration and keeps its counter.
		if (false == isInitialized() && 0 < getUUID().length())
		{
			initialize();
			setNumLaunchesWithoutActivatedProfile(0);
		}
		else if (false == isInitialized())
		{
			if ((null != db) && checkDatabase(db))
			{
				// UPDATE & PREVIOUS VERSIONS SUPPORT
				readDataFromDatabase(db);
				setNumLaunchesWithoutActivatedProfile(0);
			}
			else
			{
				initializeDefautParameters(false);
			}
		}
	}
	
	@Override
	public void initializeDefautParameters(boolean hasAdditionalValues)
	{
		// SDK defaults are applied first and then the counter is reset, so every default path
		// starts the count at 0.
		super.initializeDefautParameters(hasAdditionalValues);
		setNumLaunchesWithoutActivatedProfile(0);
	}

	public int getNumLaunchesWithoutActivatedProfile()
	{
		return readInt(NUM_LAUNCHES_WITHOUT_ACTIVATED_PROFILE);
	}

	public void setNumLaunchesWithoutActivatedProfile(int numLaunches)
	{
		writeInt(NUM_LAUNCHES_WITHOUT_ACTIVATED_PROFILE, numLaunches);
	}

	private boolean checkDatabase(DatabaseHandler db)
	{
		return db.isTableExists("parameters");
	}

	private void readDataFromDatabase(DatabaseHandler db)
	{
		boolean databaseOK = false;
		String sql = "SELECT * FROM parameters";
		// Only the first row is used, and each column is read in its own try. A value of "0" means
		// false and any other value means true. A missing column, or a NULL value on which equals
		// throws, falls to the catch with a per-field default; for example, sound and vibration
		// default to true and geolocalisation to false.
		Cursor cursor = db.rawQuery(sql, null);
		if (null != cursor)
		{
			// Get fields of current cursor
			cursor.moveToFirst();
			try
			{
				if (cursor.getString(cursor.getColumnIndex(Parameters.HISTORY_AUTO_UPDATE)).equals("0"))
				{
					setHistoryAutoupdate(false);
				}
				else
				{
					setHistoryAutoupdate(true);
				}
			}
			catch (Exception e)
			{
				setHistoryAutoupdate(false);
			}
			try
			{
				// setUUID is reached by reflection on SdkParameters. If the uuid column cannot be
				// read or the call fails, a random UUID is set the same way; if that also fails,
				// the UUID is left untouched.
				Method m = SdkParameters.class.getDeclaredMethod("setUUID", String.class);
				if (null != m)
				{
					m.setAccessible(true);
					m.invoke(this, cursor.getString(cursor.getColumnIndex("uuid")));
					m = null;
				}
			}
			catch (Exception e)
			{
				try
				{
					Method m = SdkParameters.class.getDeclaredMethod("setUUID", String.class);
					if (null != m)
					{
						m.setAccessible(true);
						m.invoke(this, UUID.randomUUID().toString());
						m = null;
					}
				}
				catch (Throwable th)
				{
				}
			}
			try
			{
				if (cursor.getString(cursor.getColumnIndex("sound")).equals("0"))
				{
					setSound(false);
				}
				else
				{
					setSound(true);
				}
			}
			catch (Exception e)
			{
				setSound(true);
			}
			try
			{
				if (cursor.getString(cursor.getColumnIndex("vibration")).equals("0"))
				{
					setVibrate(false);
				}
				else
				{
					setVibrate(true);
				}
			}
			catch (Exception e)
			{
				setVibrate(true);
			}
			try
			{
				if (cursor.getString(cursor.getColumnIndex("geolocalisation")).equals("0"))
				{
					setGeolocalisation(false);
				}
				else
				{
					setGeolocalisation(true);
				}
			}
			catch (Exception e)
			{
				setGeolocalisation(false);
			}
			try
			{
				if (cursor.getString(cursor.getColumnIndex("firstlaunch")).equals("0"))
				{
					setFirstLaunch(false);
				}
				else
				{
					setFirstLaunch(true);
				}
			}
			catch (Throwable e)
			{
				setFirstLaunch(false);
			}
			try
			{
				if (cursor.getString(cursor.getColumnIndex("web_confirmation")).equals("0"))
				{
					setWebAccessConfirmation(false);
				}
				else
				{
					setWebAccessConfirmation(true);
				}
			}
			catch (Exception e)
			{
				setWebAccessConfirmation(true);
			}
			try
			{
				if (cursor.getString(cursor.getColumnIndex("vcard_confirmation")).equals("0"))
				{
					setVCardAccessConfirmation(false);
				}
				else
				{
					setVCardAccessConfirmation(true);
				}
			}
			catch (Exception e)
			{
				setVCardAccessConfirmation(true);
			}
			try
			{
				setCurrency(cursor.getString(cursor.getColumnIndex("currency")));
			}
			catch (Exception e)
			{
				setCurrency("");
			}
			try
			{
				if (cursor.getString(cursor.getColumnIndex(Parameters.DONT_ASK_PROFILE_NAG)).equals("0"))
				{
					setDontAskProfileNag(false);
				}
				else
				{
					setDontAskProfileNag(true);
				}
			}
			catch (Exception e)
			{
				setDontAskProfileNag(false);
			}
			try
			{
				if (cursor.getString(cursor.getColumnIndex(Parameters.DONT_ASK_II_NAG)).equals("0"))
				{
					setDontAskImageImportingNag(false);
				}
				else
				{
					setDontAskImageImportingNag(true);
				}
			}
			catch (Exception e)
			{
				setDontAskImageImportingNag(false);
			}
			try
			{
				if (cursor.getString(cursor.getColumnIndex(Parameters.DONT_ASK_RATE_NAG)).equals("0"))
				{
					setDontAskRateNag(false);
				}
				else
				{
					setDontAskRateNag(true);
				}
			}
			catch (Throwable e)
			{
				setDontAskRateNag(false);
			}
			try
			{
				// nb_launch is read as text and parsed; a non-numeric or missing value gives 0
				// launches.
				setNumberOfLaunches(Integer.parseInt(cursor.getString(cursor.getColumnIndex("nb_launch"))));
			}
			catch (Exception e)
			{
				setNumberOfLaunches(0);
			}
			// This is reached even when the table has no rows. Every read then fails into its
			// default, yet the store is still marked initialized.
			databaseOK = true;
			initialize();
			cursor.close();
		}
		else
		{
			if (null != cursor)
			{
				try
				{
					cursor.close();
				}
				catch (Throwable th)
				{
				}
			}
		}
		if (false == databaseOK)
		{
			// Defaults are applied here only when rawQuery returned null.
			initializeDefautParameters(false);
		}
	}

	public static void upgradeDatabase(SQLiteDatabase db, int oldDbVersion, int newDbVersion)
	{
		// Steps are cumulative by old version: from 4 both blocks run, from 6 only the second, and
		// from 8 or higher neither. In each block the rows are read before the ALTERs, and then
		// every row, matched by _id, gets 0 in the new columns.
		if (oldDbVersion<5) 
		{
			String query = SQLiteQueryBuilder.buildQueryString(false, "parameters", null, null, null, null, null, null);
			Cursor itemCursor = db.rawQuery(query, null);
			itemCursor.moveToFirst();
			int length = itemCursor.getCount();
			db.execSQL("ALTER TABLE parameters ADD COLUMN nb_launch integer;");
			db.execSQL("ALTER TABLE parameters ADD COLUMN dont_ask_nag integer;");
			for (int i = 0; i < length; ++i)
			{
				String id = itemCursor.getString(itemCursor.getColumnIndex("_id"));
				String where = "_id = " + id;
				ContentValues values = new ContentValues();
				values.put("dont_ask_nag", 0);
				values.put("nb_launch", 0);
				db.update("parameters", values, where, null);
				itemCursor.moveToNext();
			}
			itemCursor.close();
		}
		if (oldDbVersion<8) 
		{
			String query = SQLiteQueryBuilder.buildQueryString(false, "parameters", null, null, null, null, null, null);
			Cursor itemCursor = db.rawQuery(query, null);
			itemCursor.moveToFirst();
			int length = itemCursor.getCount();
			db.execSQL("ALTER TABLE parameters ADD COLUMN " + Parameters.HISTORY_AUTO_UPDATE + " integer;");
			db.execSQL("ALTER TABLE parameters ADD COLUMN " + Parameters.DONT_ASK_PROFILE_NAG + " integer;");
			db.execSQL("ALTER TABLE parameters ADD COLUMN " + Parameters.DONT_ASK_II_NAG + " integer;");
			db.execSQL("ALTER TABLE parameters ADD COLUMN " + Parameters.DONT_ASK_RATE_NAG + " integer;");
			for (int i = 0; i < length; ++i)
			{
				String id = itemCursor.getString(itemCursor.getColumnIndex("_id"));
				String where = "_id = " + id;
				ContentValues values = new ContentValues();
				values.put(Parameters.HISTORY_AUTO_UPDATE, 0);
				values.put(Parameters.DONT_ASK_PROFILE_NAG, 0);
				values.put(Parameters.DONT_ASK_II_NAG, 0);
				values.put(Parameters.DONT_ASK_RATE_NAG, 0);
				db.update("parameters", values, where, null);
				itemCursor.moveToNext();
			}
			itemCursor.close();
		}
	}
	
	/**
	 * Column names for the added settings. Extending the SDK Parameters class keeps its inherited
	 * constants reachable under the same class name.
	 */
	private static final class Parameters extends com.ralvenia.sdk.premium.database.content.Parameters
	{
		public static final String	HISTORY_AUTO_UPDATE	= "history_autoupdate";
		public static final String	DONT_ASK_PROFILE_NAG	= "dont_ask_profile_nag";
		public static final String	DONT_ASK_II_NAG	= "dont_ask_ii_nag";
		public static final String	DONT_ASK_RATE_NAG	= "dont_ask_rate_nag";
	}
}
