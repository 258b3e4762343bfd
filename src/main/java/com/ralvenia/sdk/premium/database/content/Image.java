/*
 * Table and column name constants for the image table; BaseColumns adds _ID and _COUNT. The
 * RECORDED_STATUS constant maps to the "media" column.
 */
package com.ralvenia.sdk.premium.database.content;

import android.provider.BaseColumns;

/**
 * Database table images
 * 
 */
public class Image implements BaseColumns {

	public static final String TABLE_NAME = "image";
	public static final String NET_URL = "net_url";
	public static final String LAST_UPDATE = "last_update";
	public static final String LOCAL_URL = "local_URL";
	public static final String RECORDED_STATUS = "media";
}
