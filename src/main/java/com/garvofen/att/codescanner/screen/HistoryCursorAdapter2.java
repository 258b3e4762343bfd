/*
 * Binds history rows from a cursor into list rows that each carry a star checkbox and an edit
 * button, and gives each row a background based on its place in the list. The row count is cached
 * in cachedCount at construction and again in updateCursor, and getCount reports only that cache,
 * so the cursor and the count must be swapped together. bindView fills a RowHolder kept in the
 * view tag, getView reuses that same holder to pick a background, and newView attaches the item
 * click listener to the parent list.
 */
package com.garvofen.att.codescanner.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;

import com.garvofen.att.codescanner.DatabaseAccess;
import com.garvofen.att.codescanner.DatabaseAccessProvider;
import com.garvofen.att.codescanner.R;

import java.lang.reflect.Field;
import java.util.HashMap;

final class HistoryCursorAdapter2 extends SimpleCursorAdapter
{
	/**
	 * Row count read from the cursor whenever a cursor is set; getCount returns this value instead
	 * of asking the cursor.
	 */
	public int cachedCount;
	/**
	 * Per-row check state keyed by the integer _id; an entry here wins over the starred column
	 * when a row is bound.
	 */
	HashMap checkedStates = new HashMap();
	Activity activity;
	private String searchTerm;
	
	public HistoryCursorAdapter2(final Activity activity, final Cursor cursor, final String[] columns, final int[] views, final String searchTerm)
	{
		super(activity, R.layout.row_list_history, cursor, columns, views);
		this.activity = activity;
		this.searchTerm = searchTerm;
		this.cachedCount = cursor.getCount();
		this.checkedStates = new HashMap();
	}
	
	public final String getSearchTerm()
	{
		return this.searchTerm;
	}
	
	/**
	 * Refreshes the cached count before changeCursor so the adapter never reports the old cursor's
	 * size for the new rows, then tells the list both that the old data is invalid and that the
	 * data changed.
	 */
	public final void updateCursor(final Cursor cursor)
	{
		this.cachedCount = cursor.getCount();
		this.changeCursor(cursor);
		this.notifyDataSetInvalidated();
		this.notifyDataSetChanged();
	}
	
	@Override
	public final void bindView(final View view, final Context context, final Cursor cursor)
	{
		super.bindView(view, context, cursor);
		
		final DatabaseAccess databaseAccess = DatabaseAccessProvider.getInstance(ScreenHistory.appContext);
		
		final int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
		final String productTitle = cursor.getString(cursor.getColumnIndex("product_title"));
		final String starText = cursor.getString(cursor.getColumnIndex("starred"));
		
		RowHolder rowHolder = null;
		// The tag is checked by type, so a view tagged with anything else gets a fresh holder that
		// replaces the tag.
		if (view.getTag() instanceof RowHolder)
		{
			rowHolder = (RowHolder)view.getTag();
		}
		if (rowHolder == null)
		{
			rowHolder = new RowHolder();
			rowHolder.layout = (RelativeLayout)view.findViewById(R.id.row_history_relativelayout);
			rowHolder.checkBox = (CheckBox)view.findViewById(R.id.row_history_checkbox);
			rowHolder.button = (Button)view.findViewById(R.id.row_history_edit_button);
			view.setTag(rowHolder);
		}
		
		// Example: if row 7 has false stored here but its starred column reads "true", the box
		// shows unchecked.
		if (this.checkedStates.containsKey(rowId))
		{
			rowHolder.checkBox.setChecked((Boolean)this.checkedStates.get(rowId));
		}
		else
		{
			// Without a stored state, only the exact text "true" in starred checks the box.
			rowHolder.checkBox.setChecked(starText.equals("true"));
		}
		
		// A new intent and new listeners are made on every bind, so a recycled row never keeps the
		// previous row's id or title.
		final Intent intent = new Intent(this.activity, ScreenEdit.class);
		// Edit button listener and parameters
		rowHolder.button.setOnClickListener(new ItemLaunchListener(this, intent, rowId, productTitle));
		
		final CheckBox starrable = rowHolder.checkBox;
		rowHolder.checkBox.setOnClickListener(new StarToggleListener(this, rowId, starText, databaseAccess, starrable));
	}

	@Override
	public final int getCount()
	{
		return this.cachedCount;
	}
	
	@Override
	public final View getView(final int adapterPosition, View convertView, final ViewGroup parent)
	{
		// Starts from the level parsed from the Build.VERSION.SDK string and replaces it with
		// SDK_INT read by reflection when that field exists; any failure in the reflection keeps
		// the parsed value.
		int currentSdkVersion = Integer.valueOf(Build.VERSION.SDK).intValue();
		try
		{
			final Field sdkVersion = Build.class.getDeclaredField("SDK_INT");
			sdkVersion.setAccessible(true);
			currentSdkVersion = sdkVersion.getInt(Build.class);
		}
		catch (final Exception e)
		{}
		
		// Below level 4, super.getView is called only when no recycled view is passed in, and the
		// layout is looked up directly instead of through a RowHolder.
		if (currentSdkVersion < 4)
		{
			if (convertView == null)
			{
				convertView = super.getView(adapterPosition, convertView, parent);
			}
			
			final RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.row_history_relativelayout);
			
			// Example: with 3 rows, position 0 gets the header, 1 the center and 2 the footer
			// selector; with 1 row, or 0, the solo selector is used.
			if (this.getCount() > 1)
			{
				if (adapterPosition == 0)
				{
					layout.setBackgroundResource(R.drawable.selector_list_header);
				}
				else if (adapterPosition == this.getCount() - 1)
				{
					layout.setBackgroundResource(R.drawable.selector_list_footer);
				}
				else
				{
					layout.setBackgroundResource(R.drawable.selector_list_center);
				}
			}
			else
			{
				layout.setBackgroundResource(R.drawable.selector_list_solo);
			}
		}
		else
		{
			// The holder is created here too when getView runs on a view that bindView has not
			// tagged.
			convertView = super.getView(adapterPosition, convertView, parent);
			
			RowHolder rowHolder = null;
			if (convertView.getTag() instanceof RowHolder)
			{
				rowHolder = (RowHolder)convertView.getTag();
			}
			if (rowHolder == null)
			{
				rowHolder = new RowHolder();
				rowHolder.layout = (RelativeLayout)convertView.findViewById(R.id.row_history_relativelayout);
				rowHolder.checkBox = (CheckBox)convertView.findViewById(R.id.row_history_checkbox);
				rowHolder.button = (Button)convertView.findViewById(R.id.row_history_edit_button);
				convertView.setTag(rowHolder);
			}
			
			if (this.getCount() > 1)
			{
				if (adapterPosition == 0)
				{
					rowHolder.layout.setBackgroundResource(R.drawable.selector_list_header);
				}
				else if (adapterPosition == this.getCount() - 1)
				{
					rowHolder.layout.setBackgroundResource(R.drawable.selector_list_footer);
				}
				else
				{
					rowHolder.layout.setBackgroundResource(R.drawable.selector_list_center);
				}
			}
			else
			{
				rowHolder.layout.setBackgroundResource(R.drawable.selector_list_solo);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Each newly created row view resets the parent's item click listener, built around the cursor
	 * passed in at that moment; parent must be an AdapterView.
	 */
	@Override
	public final View newView(final Context context, final Cursor cursor, final ViewGroup parent)
	{
		((AdapterView)parent).setOnItemClickListener(new HistoryItemClickListener(this, cursor));
		return super.newView(context, cursor, parent);
	}
}
