/*
 * Stores and reads string, boolean and int values in the application's default SharedPreferences,
 * giving subclasses typed accessors over one shared preference file. Each subclass names a key
 * through getInitializedString, and initialize and isInitialized set and test a boolean under it
 * to record that its data set has been written. Every accessor reaches the preferences through
 * context.getApplicationContext(), so the context must stay set for as long as reads and writes
 * happen.
 */
package com.ralvenia.sdk.premium.management;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralvenia.sdk.utils.SharedPreferencesUtils;

public abstract class SdkMemoryAbstract {
    
    protected Context context;
    
    public SdkMemoryAbstract(Context context) {
        this.context = context;
    }

    /**
     * All subclasses write into the same default preference file, so each must return its own key
     * or their initialized flags would collide.
     */
    public abstract String getInitializedString();
    
    protected final void initialize() {
        this.writeBoolean(getInitializedString(), true);
    }
    
    protected final boolean isInitialized() {
        return this.readBoolean(getInitializedString());
    }
    
    public void shutdown() {
        // After shutdown every read or write fails with a NullPointerException on context, so this
        // must be the last call on the object.
        context = null;
        try {
            System.gc();
        } catch (Throwable t) {
        }
    }

    /**
     * Chooses the typed writer by runtime type; values of any other type, and null, are skipped
     * without error.
     */
    public final void write(String key, Object value) {
        if (value instanceof String) {
            this.writeString(key, (String)value);
        } else if (value instanceof Boolean) {
            this.writeBoolean(key, (Boolean)value);
        } else if (value instanceof Integer) {
            this.writeInt(key, (Integer)value);
        }
    }
    
    protected final String readString(String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return pref.getString(key, "");
    }

    protected final void writeString(String key, String value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);
        SharedPreferencesUtils.apply(edit);
    }

    protected final boolean readBoolean(String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return pref.getBoolean(key, false);
    }

    protected final void writeBoolean(String key, boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, value);
        SharedPreferencesUtils.apply(edit);
    }

    protected final int readInt(String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // An absent key reads as -1, so a stored -1 cannot be told apart from no value.
        return pref.getInt(key, -1);
    }

    protected final void writeInt(String key, int value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(key, value);
        SharedPreferencesUtils.apply(edit);
    }
}
