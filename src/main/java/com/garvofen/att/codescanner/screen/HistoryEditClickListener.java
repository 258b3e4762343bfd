package com.garvofen.att.codescanner.screen;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

final class HistoryEditClickListener implements View.OnClickListener {
  final HistoryCursorAdapter adapter;
  private final Intent intent;
  private final int itemId;
  private final Cursor cursor;
  private final int position;
  
  HistoryEditClickListener(HistoryCursorAdapter adapter, Intent intent, int itemId, Cursor cursor) {
    super();
    this.adapter = adapter;
    this.intent = intent;
    this.itemId = itemId;
    this.cursor = cursor;
    this.position = cursor.getPosition();
  }

  @Override
  public final void onClick(View v) {
      // Start edit activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // The id is sent as a string, so 42 becomes "42". The title is read from the cursor at the
      // row it was on when this listener was created.
      intent.putExtra("itemId", itemId + "");
      cursor.moveToPosition(position);
      intent.putExtra("name", cursor.getString(
                      cursor.getColumnIndex("product_title")));
      adapter.activity.startActivity(intent);
  }
}
