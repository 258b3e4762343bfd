/*
 * Keeps the user's year of birth, gender, zipcode and activation flag in memory, and mirrors each
 * change into the single profile row of the app database. The constructor first makes sure the
 * profile table exists with a default row. On the first run it migrates displayed_once once, then
 * it loads the row and keeps its _id as the suffix of every update's WHERE clause. Setters write
 * to the database only when the value differs from the cached one.
 */
package com.garvofen.switcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralvenia.sdk.premium.database.DatabaseHandler;
import com.ralvenia.sdk.premium.management.SdkProfile;

import java.util.Calendar;

public class ApplicationProfile extends SdkProfile
{
	/**
	 * Boundary between an age and a year: values below it, other than -1, are read as ages, and
	 * values at or above it as years of birth.
	 */
	private final static int	AGE_LIMIT	= 130;
	private DatabaseHandler		mDatabase		= null;
	private String				mZipcode				= "";
	private boolean				mActivated			= false;
	private int					mYearOfBirth		= -1;
	private Gender				mGender				= Gender.Unknown;
	/**
	 * Appended to "_id" to form the update WHERE clause: "_id=0" until the row is read, and
	 * "_id=5" once row 5 is loaded.
	 */
	private String				mDatabaseProfileId	= "=0";

	/**
	 * Constructor
	 * 
	 * @param context Application context (see {@link android.app.Service#getApplicationContext()})
	 */
	public ApplicationProfile(DatabaseHandler mainDatabase, Context context)
	{
		super(context);

		mDatabase = mainDatabase;

		checkDatabase(mainDatabase);
		if (!isInitialized())
		{
			// MIGRATION SUPPORT
			readDataUpdate(mainDatabase);
			initialize();
		}
		readDataFromDatabase(mainDatabase);
	}

	/**
	 * Get the user year of birth (used to get the age of the user)
	 * 
	 * @return The year of birth
	 */
	@Override
	public int getYearOfBirth()
	{
		// For a stored year the result is an age: with 1990 stored, it returns the current year
		// minus 1990. Values under 130, including -1, come back unchanged.
		int res = mYearOfBirth;
		if (mYearOfBirth >= AGE_LIMIT)
		{
			res = Calendar.getInstance().get(Calendar.YEAR) - mYearOfBirth;
		}
		return res;
	}

	/**
	 * Set the user year of birth (used to get or to set the age of the user)
	 * 
	 * @param yearOfBirth The year of birth, or the age of the user
	 */
	@Override
	public void setYearOfBirth(int yearOfBirth)
	{
		// The change check compares the raw argument with the stored year, so an age argument such
		// as 30 normally differs from it and triggers a write. An age of 30 is stored as the
		// current year minus 30. Both -1 and values of 130 or more are stored as given, and the
		// result goes to the age column as text.
		if (mYearOfBirth != yearOfBirth)
		{
			ContentValues values = new ContentValues();
			if ((-1 != yearOfBirth) && (yearOfBirth < AGE_LIMIT))
			{
				mYearOfBirth = Calendar.getInstance().get(Calendar.YEAR) - yearOfBirth;
			}
			else
			{
				mYearOfBirth = yearOfBirth;
			}
			values.put("age", String.valueOf(mYearOfBirth));
			mDatabase.update("profile", values, "_id" + mDatabaseProfileId, null);
		}
	}

	/**
	 * Get the user gender
	 * 
	 * @return the gender
	 */
	@Override
	public SdkProfile.Gender getGender()
	{
		return mGender;
	}

	/**
	 * Set the user gender
	 * 
	 * @param gender The gender
	 */
	@Override
	public void setGender(SdkProfile.Gender gender)
	{
		if (mGender != gender)
		{
			ContentValues values = new ContentValues();
			mGender = gender;
			// Male and Female map to lowercase words; any other gender is stored as an empty
			// string, which reads back as Unknown.
			if (Gender.Male == mGender)
			{
				values.put("gender", "male");
			}
			else if (Gender.Female == mGender)
			{
				values.put("gender", "female");
			}
			else
			{
				values.put("gender", "");
			}
			mDatabase.update("profile", values, "_id" + mDatabaseProfileId, null);
		}
	}

	/**
	 * Get the user zipcode
	 * 
	 * @return The zipcode
	 */
	@Override
	public String getZipcode()
	{
		return mZipcode;
	}

	/**
	 * Set the user zipcode
	 * 
	 * @param zipcode The zipcode
	 */
	@Override
	public void setZipcode(String zipcode)
	{
		if (!mZipcode.equals(zipcode))
		{
			ContentValues values = new ContentValues();
			mZipcode = zipcode;
			values.put("zip_code", mZipcode);
			mDatabase.update("profile", values, "_id" + mDatabaseProfileId, null);
		}
	}

	/**
	 * Get if the profile is activated or not
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isActivated()
	{
		return mActivated;
	}

	/**
	 * Set if the profile is activated or not
	 * 
	 * @param isActivated True or false
	 */
	@Override
	public void setActivated(boolean isActivated)
	{
		if (mActivated != isActivated)
		{
			ContentValues values = new ContentValues();
			mActivated = isActivated;
			values.put("activate", (mActivated) ? "1" : "0");
			mDatabase.update("profile", values, "_id" + mDatabaseProfileId, null);
		}
	}

	private boolean checkDatabase(DatabaseHandler db)
	{
		boolean tableExist = true;
		if (!db.isTableExists("profile"))
		{
			// A missing table is created with one default row: activated, age -1, and empty gender
			// and zipcode.
			db.execSQL("CREATE TABLE profile (_id INTEGER PRIMARY KEY,activate INTEGER,age TEXT,gender TEXT,zip_code TEXT);");
			ContentValues values = new ContentValues();
			values.put("activate", "1");
			values.put("age", "-1");
			values.put("gender", "");
			values.put("zip_code", "");
			db.insert("profile", values);
			tableExist = false;
		}
		return tableExist;
	}

	private void readDataUpdate(DatabaseHandler db)
	{
		String sql = "SELECT * FROM profile";
		Cursor cursor = db.rawQuery(sql, null);
		if (null != cursor)
		{
			cursor.moveToFirst();
			// Only displayed_once is migrated: "0" gives false, any other value gives true, and a
			// missing or NULL column gives false.
			mDatabaseProfileId = "=" + cursor.getString(cursor.getColumnIndex("_id"));
			try
			{
				if (cursor.getString(cursor.getColumnIndex("displayed_once")).equals("0"))
				{
					setDisplayedOnce(false);
				}
				else
				{
					setDisplayedOnce(true);
				}
			}
			catch (Exception e)
			{
				setDisplayedOnce(false);
			}
			cursor.close();
		}
	}

	private boolean readDataFromDatabase(DatabaseHandler db)
	{
		boolean success = true;
		String sql = "SELECT * FROM profile";
		Cursor cursor = db.rawQuery(sql, null);
		if (null != cursor)
		{
			// Get fields of current cursor
			cursor.moveToFirst();
			mDatabaseProfileId = "=" + cursor.getString(cursor.getColumnIndex("_id"));
			try
			{
				String tmp = cursor.getString(cursor.getColumnIndex("activate"));
				// "on" or "1", in any letter case, means activated and anything else means off; a
				// missing or NULL value counts as activated.
				mActivated = (tmp.equalsIgnoreCase("on") || tmp.equalsIgnoreCase("1")) ? true : false;
			}
			catch (Exception e)
			{
				mActivated = true;
			}
			try
			{
				mYearOfBirth = Integer.parseInt(cursor.getString(cursor.getColumnIndex("age")));
				if ((-1 != mYearOfBirth) && (mYearOfBirth < AGE_LIMIT))
				{
					// Stored value is an age: convert it to a year of birth, forcing the update
					int year = mYearOfBirth;
					// Example: a stored 30 sets the cache to 29, so setYearOfBirth(30) sees a
					// change, stores the current year minus 30 and rewrites the age column.
					mYearOfBirth = year - 1;
					setYearOfBirth(year);
				}
			}
			catch (Exception e)
			{
				mYearOfBirth = -1;
			}
			try
			{
				if (cursor.getString(cursor.getColumnIndex("gender")).equalsIgnoreCase("male"))
				{
					mGender = Gender.Male;
				}
				else if (cursor.getString(cursor.getColumnIndex("gender")).equalsIgnoreCase("female"))
				{
					mGender = Gender.Female;
				}
				else
				{
					mGender = Gender.Unknown;
				}
			}
			catch (Exception e)
			{
				mGender = Gender.Unknown;
			}
			try
			{
				mZipcode = cursor.getString(cursor.getColumnIndex("zip_code"));
			}
			catch (Exception e)
			{
				mZipcode = "";
			}
			cursor.close();
		}
		else
		{
			// With no cursor, the defaults match the row that checkDatabase inserts, and false is
			// returned.
			mYearOfBirth = -1;
			mGender = Gender.Unknown;
			mZipcode = "";
			mActivated = true;
			success = false;
		}
		return success;
	}
}
