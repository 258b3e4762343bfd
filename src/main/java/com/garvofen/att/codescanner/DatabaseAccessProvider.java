/*
 * Lazily builds one DatabaseAccess from the application context rather than the caller's context,
 * and returns that instance on later calls.
 */
package com.garvofen.att.codescanner;

import android.content.Context;

public final class DatabaseAccessProvider {

    private static DatabaseAccess instance;

    public static DatabaseAccess getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseAccess(context.getApplicationContext());
        }
        return instance;
    }
}
