/*
 * Lists the titles of the help_list string array, one row per entry. The rows are styled as one
 * group: the first gets the header background, the last the footer, and the rest the center. Row
 * views are recycled through HelpRowHolder, and HelpItemClickListener uses the row position as the
 * page number.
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

final class HelpListAdapter extends BaseAdapter {
    final ScreenHelp help;
    private Context context;
    private LayoutInflater inflater;
    private String[] titles;


    public HelpListAdapter(final ScreenHelp help, final Context context) {
        super();
        this.help = help;
        this.context = context;
        this.titles = this.context.getResources().getStringArray(R.array.help_list);
        this.inflater = LayoutInflater.from(this.context);
    }


    public final int getCount() {
        return this.titles.length;
    }

    public final Object getItem(int position) {
        // The item is just its index; getView looks the title up by position.
        return position;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        HelpRowHolder holder;
        View rowView = convertView;

        if (rowView == null) {
            rowView = this.inflater.inflate(R.layout.row_list_help, null);
            holder = new HelpRowHolder();
            holder.background = ((RelativeLayout)rowView.findViewById(R.id.row_help_relativelayout));
            holder.title = ((TextView)rowView.findViewById(R.id.row_help_title_textview));
            rowView.setTag(holder);
        } else {
            holder = (HelpRowHolder)rowView.getTag();
        }

        // With a single title no background is set, so that row keeps the layout's own background.
        // With 4 titles, row 0 gets the header, row 3 the footer, and rows 1 and 2 the center.
        if (this.titles.length > 1) {
            if (position == 0) {
                holder.background.setBackgroundResource(R.drawable.selector_list_header);
            } else if (position == this.titles.length - 1) {
                holder.background.setBackgroundResource(R.drawable.selector_list_footer);
            } else {
                holder.background.setBackgroundResource(R.drawable.selector_list_center);
            }
        }

        holder.title.setText(this.titles[position]);
        return rowView;
    }
}
