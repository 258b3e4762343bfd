/*
 * Opens a tapped history entry. The cursor given to newView is moved to the tapped position, and
 * that row's columns are passed to ParseDecodedTag, which is built on the adapter's activity; that
 * activity must be a ScreenHistory.
 */
package com.garvofen.att.codescanner.screen;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.garvofen.att.codescanner.parsing.ParseDecodedTag;
import com.garvofen.att.codescanner.utils.Utils;

final class HistoryItemClickListener implements AdapterView.OnItemClickListener {
  final HistoryCursorAdapter adapter;
  private final Cursor cursor;
  
  HistoryItemClickListener(HistoryCursorAdapter adapter, Cursor cursor) {
    super();
    this.adapter = adapter;
    this.cursor = cursor;
  }

  /**
   * Reads "selected" and "type" at the clicked position. The id argument
   * is not used.
   */
  @Override
  public final void onItemClick(AdapterView parent, View v, int position, long id) {
      // show item
      cursor.moveToPosition(position);
      // The "selected" string is used twice: once to look up an item id through Utils.findItemId,
      // and once as the value itself.
      new ParseDecodedTag((ScreenHistory) adapter.activity).parse(
              Utils.findItemId(
                      adapter.activity,
                      cursor.getString(cursor.getColumnIndex("selected"))),
              cursor.getString(cursor.getColumnIndex("selected")),
              cursor.getString(cursor.getColumnIndex("type")), false);
  }
}
