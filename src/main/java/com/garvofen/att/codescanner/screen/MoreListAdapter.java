/*
 * Supplies the rows of the more screen from the more_list string array, one row per entry,
 * recycling row views through MoreRowHolder tags. Item and id are both the position.
 */
package com.garvofen.att.codescanner.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvofen.att.codescanner.R;

final class MoreListAdapter extends BaseAdapter {
	
	private Context context;

	private LayoutInflater inflater;
	
	private String[] items;
	
	final ScreenMore screen;
	
	public MoreListAdapter(ScreenMore more, Context c) {

		super();
		this.screen = more;
		this.context = c;
		this.items = context.getResources().getStringArray(R.array.more_list);
		this.inflater = LayoutInflater.from(context);
		
	}// constructor

	public final int getCount() {
		return items.length;
	}

	public final Object getItem(int position) {
		// Returns the boxed position, since a row carries no data object beyond its title.
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		MoreRowHolder holder;

		// A new row is inflated and its views cached in the tag; a recycled row reuses that tag,
		// so recycled views must come from this method.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.row_list_more, null);

			holder = new MoreRowHolder();

			holder.rowLayout = 
				(RelativeLayout) convertView.findViewById(R.id.row_more_relativelayout);
			holder.titleView =
				(TextView) convertView.findViewById(R.id.row_more_title_textview);

			convertView.setTag(holder);

		}// if null

		else
			holder = (MoreRowHolder) convertView.getTag();

		// With 5 entries, row 0 gets the header selector, row 4 the footer and rows 1 to 3 the
		// center; with one entry no background is set here.
		if (items.length > 1) {

			if (position == 0)
				holder.rowLayout.setBackgroundResource(R.drawable.selector_list_header);
			else if (position == items.length - 1)
				holder.rowLayout.setBackgroundResource(R.drawable.selector_list_footer);
			else
				holder.rowLayout.setBackgroundResource(R.drawable.selector_list_center);
		}

		holder.titleView.setText(items[position]);

		return convertView;
	}// method
}// class
