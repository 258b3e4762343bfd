package com.garvofen.att.codescanner.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;

import com.garvofen.att.codescanner.DatabaseManager;
import com.garvofen.att.codescanner.DatabaseProvider;
import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.utils.Utils;

import java.lang.reflect.Field;
import java.util.HashMap;

/** List adapter */
final class HistoryCursorAdapter extends SimpleCursorAdapter {

  /** Parent activity. */
  Activity activity;

  /** Checked states map. */
  HashMap checkedStates = new HashMap();

  /** Type of resource. */
  private String type;

  /** Number of elements. */
  public int count;

  /**
   * HistoryCursorAdapter constructor.
   *
   * @param context The context.
   * @param c The cursor.
   * @param from The from array.
   * @param to The to array.
   * @param type The resource type.
   */
  public HistoryCursorAdapter(Activity context, Cursor c, String[] from, int[] to, String type) {
      // Rows always use row_list_history; from and to map cursor columns to that row's views.
      super(context, R.layout.row_list_history, c, from, to);

      activity = context;
      this.type = type;

      // count elements
      count = c.getCount();

      // Map items checked states of row that should be checked
      checkedStates = new HashMap();
  }

  public final String getType() {
      return type;
  }

  /** Replaces the cursor and refreshes the list. */
  public final void refreshCursor(Cursor cursor) {
      // update count
      count = cursor.getCount();

      // Use the new cursor. If not null, the old cursor is closed.
      this.changeCursor(cursor);

      // Both notifications are sent so observers rebuild from the new cursor.
      notifyDataSetInvalidated();
      notifyDataSetChanged();
  }

  /**
   * The listeners are rebuilt on every bind so they hold this row's id and starred value.
   */
  @Override
  public final void bindView(View v, final Context context, final Cursor cursor) {
      // update view
      super.bindView(v, context, cursor);

      // Parse the UI for each row
      final DatabaseManager dbh = DatabaseProvider.getInstance(ScreenHistory.context);
      // The cursor must provide "_id", "starred" and "icon". starred must be non-null, since it is
      // compared with "true".
      final int itemId = cursor.getInt(cursor.getColumnIndex("_id"));
      final String starred = cursor.getString(cursor.getColumnIndex("starred"));

      // Row view holder.
      HistoryRowHolder holder = null;

      // Reuses the holder cached on a recycled view. A tag of any other type is replaced by a new
      // holder.
      if (v.getTag() instanceof HistoryRowHolder) {
          holder = (HistoryRowHolder) v.getTag();
      }

      if (holder == null) {
          // create holder
          holder = new HistoryRowHolder();

          // set reference to thumbs
          holder.thumbView = (ImageView) v.findViewById(R.id.row_history_thumb);

          // set reference to layout
          holder.layout = (RelativeLayout) v.findViewById(R.id.row_history_relativelayout);

          // set reference to checkbox
          holder.checkBox = (CheckBox) v.findViewById(R.id.row_history_checkbox);

          // set reference to edit button
          holder.editButton = (Button) v.findViewById(R.id.row_history_edit_button);

          // put holder on the tag
          v.setTag(holder);
      }

      // update thumbnail with correct-sized drawable.
      holder.thumbView.setImageBitmap(Utils.loadDrawable(
              context,
              cursor.getString(cursor.getColumnIndex("icon"))));

      // Check if the current item is among the checked items.
      if (checkedStates.containsKey(itemId)) {
          // A toggle recorded in checkedStates takes precedence over the database value. Keys are
          // autoboxed Integer ids.
          holder.checkBox.setChecked((Boolean) checkedStates.get(itemId));
      } else {
          // is on database
          holder.checkBox.setChecked(starred.equals("true"));
      }

      // Intent to edit.
      Intent edit = new Intent(activity, ScreenEdit.class);

      // add listener to edit.
      holder.editButton.setOnClickListener(
              new HistoryEditClickListener(this, edit, itemId, cursor));

      // Star this item, add to map of checked.
      holder.checkBox.setOnClickListener(new HistoryStarClickListener(
              this,
              itemId,
              starred,
              dbh,
              holder.checkBox));
  }

  /**
   * Returns the count cached at construction or at the last refreshCursor, not a live cursor
   * count.
   */
  @Override
  public final int getCount() {
      return count;
  }

  @Override
  public final View getView(final int position, View v, final ViewGroup parent) {
      // VERSION.SDK is a string, for example "3". SDK_INT is read by reflection where it exists;
      // if that fails, the parsed string is kept.
      int sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);

      try {
          Field SDK_INT = android.os.Build.class.getDeclaredField("SDK_INT");
          SDK_INT.setAccessible(true);
          sdkVersion = SDK_INT.getInt(android.os.Build.class);
      } catch (Exception e) {
          // Do nothing.
      }

      // Versions lower than Donut.
      if (sdkVersion < 4) {
          // Below API 4, super.getView is called only when there is no recycled view. A recycled
          // view is restyled as given.
          if (v == null) {
              v = super.getView(position, v, parent);
          }

          RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.row_history_relativelayout);

          // The background depends on position. With 3 rows, row 0 is the header, row 1 the center
          // and row 2 the footer; a single row uses solo.
          if (getCount() > 1) {
              if (position == 0) {
                  layout.setBackgroundResource(R.drawable.selector_list_header);
              } else if (position == getCount() - 1) {
                  layout.setBackgroundResource(R.drawable.selector_list_footer);
              } else {
                  layout.setBackgroundResource(R.drawable.selector_list_center);
              }
          } else {
              layout.setBackgroundResource(R.drawable.selector_list_solo);
          }
      } else {
          // From API 4 on, super.getView always runs, which binds the row through bindView.
          v = super.getView(position, v, parent);

          // Row view holder.
          HistoryRowHolder holder = null;

          if (v.getTag() instanceof HistoryRowHolder) {
              holder = (HistoryRowHolder) v.getTag();
          }

          if (holder == null) {
              // create holder
              holder = new HistoryRowHolder();

              // set reference to thumbs
              holder.thumbView = (ImageView) v.findViewById(R.id.row_history_thumb);

              // set reference to layout
              holder.layout = (RelativeLayout) v.findViewById(R.id.row_history_relativelayout);

              // set reference to checkbox
              holder.checkBox = (CheckBox) v.findViewById(R.id.row_history_checkbox);

              // set reference to edit button
              holder.editButton = (Button) v.findViewById(R.id.row_history_edit_button);

              // put holder on the tag
              v.setTag(holder);
          }

          if (getCount() > 1) {
              if (position == 0) {
                  holder.layout.setBackgroundResource(R.drawable.selector_list_header);
              } else if (position == getCount() - 1) {
                  holder.layout.setBackgroundResource(R.drawable.selector_list_footer);
              } else {
                  holder.layout.setBackgroundResource(R.drawable.selector_list_center);
              }
          } else {
              holder.layout.setBackgroundResource(R.drawable.selector_list_solo);
          }
      }

      return v;
  }

  /**
   * Every new row view resets the list's item click listener, so the latest listener holds this
   * cursor.
   */
  @Override
  public final View newView(Context context, Cursor cursor, ViewGroup group) {
      ((AdapterView) group).setOnItemClickListener(new HistoryItemClickListener(this, cursor));

      return super.newView(context, cursor, group);
  }
}
