/*
 * Cursor-backed adapter for the history delete screen that binds item rows, tracks checked item
 * ids and deletes them. Row clicks and checkbox taps both go through toggleSelection, which keeps
 * ScreenHistoryDelete's static counter and delete button in step; commitSelection deletes rows and
 * has the screen reload, and the new cursor comes back through updateCursor. The activity must be
 * a ScreenHistoryDelete, since several methods cast it.
 */
package com.garvofen.att.codescanner.screen;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;

import com.garvofen.att.codescanner.DatabaseManager;
import com.garvofen.att.codescanner.DatabaseProvider;
import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class HistoryAdapter extends SimpleCursorAdapter {

	/**
	 * Checked items as _id strings; an id never appears twice, because toggleSelection removes an
	 * id that is already present.
	 */
	private List selectedIds = new ArrayList();

	/**
	 * Row count that getCount returns instead of asking the cursor; it is refreshed from each
	 * cursor before that cursor is swapped in.
	 */
	public int count;

	Activity activity;

	/**
	 * Chooses what commitSelection(true) deletes: empty means every row, "STARRED" means starred
	 * items, any other value is matched against thumb_url. It must not be null, as equals is
	 * called on it.
	 */
	private String filter;

	public HistoryAdapter(
			Activity activity
			, Cursor cursor
			, String[] from
			, int[] to
			, String filter) {

		super(activity, R.layout.row_list_history_delete, cursor, from, to);

		this.activity = activity;
		this.filter = filter;
		count = cursor.getCount();

	}// method

	public final List getSelectedIds() {
		return selectedIds;
	}

	public final void updateCursor(Cursor cursor) {

		count = cursor.getCount();

		// changeCursor swaps in the new cursor and closes the old one; the notify calls make the
		// list rebind from the new data.
		changeCursor(cursor);
		notifyDataSetInvalidated();
		notifyDataSetChanged();

	}

	public final void toggleSelection(String itemId) {

		// The id and the shared counter move together, so selectedCount equals the list size;
		// tapping ids "4", "7", then "4" leaves ["7"] and a count of 1.
		if (selectedIds.contains(itemId)) {

			selectedIds.remove(itemId);
			ScreenHistoryDelete.selectedCount--;

		} else {

			selectedIds.add(itemId);
			ScreenHistoryDelete.selectedCount++;
		}

		if (selectedIds.size() <= 0)
			ScreenHistoryDelete.deleteButton.setEnabled(false);
		else
			ScreenHistoryDelete.deleteButton.setEnabled(true);

		ScreenHistoryDelete historyDeleteActivity = (ScreenHistoryDelete) activity;
		historyDeleteActivity.updateDeleteButtonText();
	}

	public final void commitSelection(boolean deleteAll) {

		DatabaseManager database = DatabaseProvider.getManager(activity);

		// Delete-all with no filter empties both tables, delete-all with a filter removes only
		// matching items, and otherwise only the checked ids are removed.
		if (deleteAll && filter.equals("")) {

			database.clearTable("history");
			database.clearTable("item");

		} else if (deleteAll && !filter.equals("")) {

			final Cursor cursor;
			
			// "STARRED" selects rows whose starred column holds the text 'true'; any other filter
			// is quoted by sqlEscapeString and compared with thumb_url.
			if (filter.equals("STARRED"))
				cursor = database.rawQuery2(
						SQLiteQueryBuilder
							.buildQueryString(
									false
									, "item"
									, null
									, "starred = 'true'"
									, null
									, null
									, "date DESC, hour DESC"
									, null));
			else
				cursor = database.rawQuery2(
						SQLiteQueryBuilder
							.buildQueryString(
									false
									, "item"
									, null
									, "thumb_url = "
										+ DatabaseUtils.sqlEscapeString(filter)
									, null
									, null
									, "date DESC, hour DESC"
									, null));

			cursor.moveToFirst();
			final int count = cursor.getCount();
			
			// Each matching item loses its history rows, matched on item_id, and then its own item
			// row, matched on _id.
			for (int i = 0; i < count; i++) {

				String item_id = 
					cursor.getString(
							cursor.getColumnIndex("_id"));
				
				database.deleteWhere(
						item_id
						, "item_id"
						, "history");
				database.deleteWhere(
						item_id
						, "_id"
						, "item");
				cursor.moveToNext();
			}

			cursor.close();

		} else

			// delete only selected
			for (Iterator iterator = selectedIds.iterator(); iterator
					.hasNext();) {
				String current = (String) iterator.next();

				database
					.deleteWhere(
							current
							, "item_id"
							, "history");
				database
					.deleteWhere(
							current
							, "_id"
							, "item");
			}

		// Every path then clears the selection, resets the counter and button, and calls loadList
		// to rebuild the list from the database.
		selectedIds.clear();

		DatabaseManager.release();

		ScreenHistoryDelete.selectedCount = 0;
		ScreenHistoryDelete.deleteButton.setEnabled(false);
		ScreenHistoryDelete historyDeleteActivity = (ScreenHistoryDelete) activity;
		historyDeleteActivity.updateDeleteButtonText();

		historyDeleteActivity.loadList();
	}

	@Override
	public final void bindView(View row, Context context, Cursor cursor) {

		super.bindView(row, context, cursor);
		// The id is captured by the checkbox listener below, so each row's checkbox toggles its
		// own item.
		final String itemId = 
			cursor.getString(
					cursor.getColumnIndex("_id"));
		// A recycled row may carry another tag type, so only a HistoryAdapterRowHolder tag is reused.
		HistoryAdapterRowHolder holder = null;

		if (row.getTag() instanceof HistoryAdapterRowHolder)
			holder = (HistoryAdapterRowHolder) row.getTag();

		if (holder == null) {

			holder = new HistoryAdapterRowHolder();
			holder.thumbnail = 
				(ImageView) row.findViewById(R.id.row_history_delete_thumb);
			holder.rowLayout = 
				(RelativeLayout) row.findViewById(R.id.row_history_delete_relativelayout);
			holder.checkBox =
					(CheckBox) row.findViewById(R.id.row_history_delete_select_checkbox);
			row.setTag(holder);

		}// if

		holder.thumbnail.setImageBitmap(
				Utils.loadDrawable(
						context
						, cursor.getString(
								cursor.getColumnIndex("icon"))));

		// The check state is set on every bind, so a recycled row does not keep the previous
		// item's check.
		if (selectedIds.contains(itemId))
			holder.checkBox.setChecked(true);
		else
			holder.checkBox.setChecked(false);

		holder.checkBox.setOnClickListener(new SelectItemClickListener(this, itemId));

	}// method

	@Override
	public final int getCount() {
		return count;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		View row = super.getView(position, convertView, parent);

		HistoryAdapterRowHolder holder = null;

		if (row.getTag() instanceof HistoryAdapterRowHolder)
			holder = (HistoryAdapterRowHolder) row.getTag();

		if (holder == null) {

			holder = new HistoryAdapterRowHolder();
			holder.thumbnail = (ImageView) row.findViewById(R.id.row_history_delete_thumb);
			holder.rowLayout =
					(RelativeLayout) row.findViewById(R.id.row_history_relativelayout);
			holder.checkBox =
				(CheckBox) row.findViewById(R.id.row_history_delete_select_checkbox);
			row.setTag(holder);

		}// if

		// With 3 rows, position 0 gets the header selector, 1 the center one and 2 the footer; a
		// single row gets the solo selector.
		if (getCount() > 1) {

			if (position == 0)
				holder.rowLayout.setBackgroundResource(R.drawable.selector_list_header);
			else if (position == getCount() - 1)
				holder.rowLayout.setBackgroundResource(R.drawable.selector_list_footer);
			else
				holder.rowLayout.setBackgroundResource(R.drawable.selector_list_center);

		} else
			holder.rowLayout.setBackgroundResource(R.drawable.selector_list_solo);

		return row;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {

		AdapterView list = (AdapterView) parent;

		// Each new row view installs the item click listener on the parent list again, with this
		// cursor.
		list.setOnItemClickListener(new HistoryItemClickListener2(this, cursor));

		return super.newView(context, cursor, parent);
	}// method

}// class
