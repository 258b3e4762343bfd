/*
 * Reads the "selected" value of every item row whose thumb_url is one of three marker values and
 * whose user_edited is 'false'. It then posts the collected array to the screen's UI thread, where
 * HistoryUpdateRunnable passes it on.
 */
package com.garvofen.att.codescanner.screen;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.garvofen.att.codescanner.DatabaseProvider;

final class HistoryLoadRunnable implements Runnable {
  final ScreenHistory screen;
  
  HistoryLoadRunnable(ScreenHistory screen) {
    super();
    this.screen = screen;
  }

  @Override
  public final void run() {
      // retrieve selected items for update
      Cursor cursor = DatabaseProvider.getInstance(ScreenHistory.context).rawQuery2(
              SQLiteQueryBuilder.buildQueryString(
                      false,
                      "item",
                      null,
                      "((thumb_url = 'VCARD-INDI' OR thumb_url = 'NOTES' OR thumb_url = 'URL-INDI') AND (user_edited = 'false'))",
                      null, null, null, null));

      // Each pass reads the current row and then advances, so the array keeps query order; zero
      // rows give an empty array.
      cursor.moveToFirst();

      int cursorCount = cursor.getCount();

      String[] selectedStr = new String[cursorCount];

      // collect the selected values
      for (int i = 0; i < cursorCount; i++) {
          selectedStr[i] = cursor.getString(cursor.getColumnIndex("selected"));
          cursor.moveToNext();
      }

      cursor.close();

      // make call on main thread
      screen.runOnUiThread(new HistoryUpdateRunnable(this, selectedStr));
  }
}
