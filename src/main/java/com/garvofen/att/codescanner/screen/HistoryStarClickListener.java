/*
 * Toggles a history row's star. It flips the adapter's checked-state entry, writes the checkbox
 * state to the starred column of the item row, then redraws the history screen in one of two ways
 * chosen by a saved setting.
 */
package com.garvofen.att.codescanner.screen;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import com.garvofen.att.codescanner.DatabaseManager;

final class HistoryStarClickListener implements View.OnClickListener {
  final HistoryCursorAdapter adapter;
  private final int itemId;
  private final String starred;
  private final DatabaseManager dbh;
  private final CheckBox checkBox;
  
  HistoryStarClickListener(HistoryCursorAdapter adapter, int itemId, String starred,
      DatabaseManager dbh, CheckBox checkBox) {
    super();
    this.adapter = adapter;
    this.itemId = itemId;
    this.starred = starred;
    this.dbh = dbh;
    this.checkBox = checkBox;
  }

  @Override
  public final void onClick(View v) {
      // A first click flips the database value, so a starred "true" stores false; later clicks
      // flip the stored entry, which bindView then prefers over the cursor.
      if (adapter.checkedStates.containsKey(itemId)) {
          adapter.checkedStates.put(itemId, !(Boolean) adapter.checkedStates.get(itemId));
      } else {
          adapter.checkedStates.put(itemId, !starred.equals("true"));
      }

      dbh.updateField(
              checkBox.isChecked() + "",
              "starred",
              itemId + "",
              "_id",
              "item");

      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
              adapter.activity.getApplicationContext());

      String settingType = prefs.getString("type", "");

      // A saved type of "STARRED" calls refresh(); any other or missing value calls reloadList().
      if (settingType.equals("STARRED")) {
          ((ScreenHistory) adapter.activity).refresh();
      } else {
          ((ScreenHistory) adapter.activity).reloadList();
      }
  }
}
