/*
 * Persists an optional user profile (activation and display flags, year of birth, gender and zip
 * code) in the shared preference store alongside the other SdkMemoryAbstract subclasses. Gender is
 * stored as its enum's string value and mapped back on read. Unset values fall back to the base
 * defaults: false, -1 and the empty string.
 */
package com.ralvenia.sdk.premium.management;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralvenia.sdk.utils.SharedPreferencesUtils;

public class SdkProfile extends SdkMemoryAbstract {
    
    protected final static String INITIALIZED = "profile_initialized";

    private final static String DISPLAYED_ONCE = "profile_displayed_once";	// Flag if profile been displayed at least once

	private final static String ACTIVATE = "profile_activate";					// Flag if profile should be displayed
	/**
	 * Named AGE but holds a year of birth; it reads -1 when unset.
	 */
	private final static String AGE = "profile_age";							// Year of birth of person
	private final static String GENDER = "profile_gender";						// Gender of person
	private final static String ZIP_CODE = "profile_zip_code";					// Zipcode of person

	/**
	 * Unknown stores an empty string, the same value read for a missing key, so unset and unknown
	 * gender read back alike.
	 */
	public enum Gender {
		Male("male"),
		Female("female"),
		Unknown("");
		
		public String value;
		private Gender(String value) {
			this.value = value;
		}
	}

    @Override
    public String getInitializedString() {
        return SdkProfile.INITIALIZED;
    }

    public SdkProfile(Context context) {
        super(context);
    }
    
	/**
	 * The key argument is not used; the GENDER entry is always read. Matching ignores case, so a
	 * stored "MALE" gives Male, and any other text gives Unknown.
	 */
	public Gender readGender(String key) {
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	    String gender = pref.getString(GENDER, Gender.Unknown.value);
		
		if (gender.equalsIgnoreCase(Gender.Male.value)) {
			return Gender.Male;
		} else if (gender.equalsIgnoreCase(Gender.Female.value)) {
			return Gender.Female;
		} 
		
		return Gender.Unknown;
	}
	
	/**
	 * Stores gender.value, so a null gender throws before anything is written.
	 */
	public void writeGender(Gender gender) {
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());	    
	    SharedPreferences.Editor edit = pref.edit();
	    edit.putString(GENDER, gender.value);
	    SharedPreferencesUtils.apply(edit);
	}

	public boolean isDisplayedOnce() {
        return this.readBoolean(SdkProfile.DISPLAYED_ONCE);
	}
	
	public void setDisplayedOnce(boolean displayed_once) {
	    this.writeBoolean(SdkProfile.DISPLAYED_ONCE, displayed_once);
	}

	public boolean isActivated() {
		return this.readBoolean(ACTIVATE);
	}
	
	public void setActivated(boolean activated) {
		this.writeBoolean(ACTIVATE, activated);		
	}

	public int getYearOfBirth() {		
		return this.readInt(AGE);
	}

	public void setYearOfBirth(int yearOfBirth) {
		this.writeInt(AGE, yearOfBirth);
	}

	public Gender getGender() {
		return this.readGender(GENDER);
	}

	public void setGender(Gender gender) {
		writeGender(gender);
	}

	public String getZipcode() {
        return this.readString(ZIP_CODE);
	}

	public void setZipcode(String zipcode) {
	    this.writeString(ZIP_CODE, zipcode);
	}
}
