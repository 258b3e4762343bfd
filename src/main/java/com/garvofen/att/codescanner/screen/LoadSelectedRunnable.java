/*
 * Runnable that reads the selected column of each item row whose thumb_url is VCARD-INDI, NOTES or
 * URL-INDI and whose user_edited is 'false', then posts an ExecuteSelectedRunnable to the UI
 * thread to process that array.
 */
package com.garvofen.att.codescanner.screen;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.garvofen.att.codescanner.DatabaseAccess;
import com.garvofen.att.codescanner.DatabaseAccessProvider;

final class LoadSelectedRunnable implements Runnable {

	/**
	 * This is the screen
	 */
	final ScreenHistory screen;
	
	LoadSelectedRunnable(ScreenHistory screenHistory) {
		this.screen = screenHistory;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public final void run() {
		// and load that value from the database
		final DatabaseAccess handler = DatabaseAccessProvider.getInstance(ScreenHistory.appContext);
		final String query = SQLiteQueryBuilder.buildQueryString(false, 
				"item", null,
				"((thumb_url = 'VCARD-INDI' OR thumb_url = 'NOTES' OR thumb_url = 'URL-INDI') AND (user_edited = 'false'))",
				null, null, null, null);
		
		final Cursor cursor = handler.rawQuery2(query);
		// Moving to the first row before the loop lets each pass read the current row and then
		// advance; with zero rows the array stays empty.
		cursor.moveToFirst();
		
		final String[] list = new String[cursor.getCount()];
		
		for (int i=0; i<cursor.getCount(); i++) {
			list[i] = cursor.getString(cursor.getColumnIndex("selected"));
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		
		this.screen.runOnUiThread(new ExecuteSelectedRunnable(this, list));
	}
}
