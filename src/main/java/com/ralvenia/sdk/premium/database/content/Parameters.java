/*
 * Database table parameters; BaseColumns adds _ID and _COUNT. The application's settings class
 * extends it with its own column names.
 */
package com.ralvenia.sdk.premium.database.content;

import android.provider.BaseColumns;

/**
 * Database table parameters
 * 
 */
public class Parameters implements BaseColumns {
}
