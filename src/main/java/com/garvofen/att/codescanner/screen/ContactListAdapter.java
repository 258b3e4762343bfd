/*
 * Backs the contact list on ScreenAddContact with one flat list of ContactField objects. Separator
 * fields, typed SEPARATOR, head each category and the ordinary fields follow them. Separator rows
 * get an add button wired to ContactEditClickListener, and field rows get an edit button wired to
 * ContactOptionsClickListener. Both listeners carry the row position, which insertItem uses when a
 * field comes back from editing. Every change to the list calls notifyDataSetChanged so the list
 * redraws.
 */
package com.garvofen.att.codescanner.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.utils.ContactCategory;
import com.garvofen.att.codescanner.utils.ContactField;
import com.garvofen.att.codescanner.utils.ContactType;

import java.util.LinkedList;
import java.util.List;

final class ContactListAdapter extends BaseAdapter {
    /**
     * Holds ContactField objects in display order, with separators and values mixed and told apart
     * only by their type.
     */
    private List items;
    private LayoutInflater inflater;
    final ScreenAddContact contact;

    public ContactListAdapter(final ScreenAddContact contact) {
        super();
        items = new LinkedList();
        this.contact = contact;
        inflater = (LayoutInflater)contact.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public final void addItem(final ContactField field) {
        // Fields with an empty value are dropped, so blank entries never become rows.
        if (!field.getValue().equals("")) {
            items.add(field);
            notifyDataSetChanged();
        }
    }

    /**
     * Takes a field returned from the edit screen. If a listed field has the same id, that entry
     * is updated in place. Otherwise the field is new and goes right after the row at position;
     * for example, from the separator at index 3 it lands at index 4.
     */
    public final void insertItem(final ContactField field, final int position) {
        boolean flag = true;
        for (Object obj : items) {
            if (((ContactField)obj).getId() == field.getId()) {
                ((ContactField)obj).setTypeAndLabel(field.getType(), field.getLabel());
                ((ContactField)obj).setValue(field.getValue());
                flag = false;
                break;
            }
        }
        
        if (flag) {
            // Only a new field is passed to ScreenAddContact.mergeField. An update changes the
            // listed object directly.
            ScreenAddContact.mergeField(contact, field);
            items.add(position + 1, field);
        }

        notifyDataSetChanged();
    }

    public final void addSeparator(final ContactCategory category) {
        // A separator's value holds the category's display label, which getView shows as the
        // header text.
        items.add(new ContactField(contact, category, ContactType.SEPARATOR, 
                                        ScreenAddContact.labelFor(contact, category.getKey())));
        notifyDataSetChanged();
    }

    public final void removeItem(final ContactField field) {
        items.remove(field);
        notifyDataSetChanged();
    }
    
    
    /**
     * Returns 1 for separator rows and 0 for field rows. These must stay within the two types that
     * getViewTypeCount declares, so that a recycled view is only reused for a row of the same
     * layout.
     */
    public final int getItemViewType(final int position) {
        ContactField field = (ContactField)items.get(position);
        int i= -1;
        
        if (field.getType().matchesType(ContactType.SEPARATOR)) {
            i = 1;
        } else {
            i = 0;
        }

        return i;
    }

    public final int getViewTypeCount()
    {
        return 2;
    }

    public final int getCount()
    {
        return items.size();
    }

    public final Object getItem(final int index)
    {
        ContactField field = (ContactField)items.get(index);
        // Returns the label and the display value as a two-element array rather than the field
        // itself.
        return new String[] { field.getLabel(), field.getDisplayValue()  };
    }

    public final long getItemId(final int position) {
        return position;
    }

    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        final int viewType = getItemViewType(position);
        ContactRowHolder holder;
        View view = convertView;

        // A row is inflated only when there is no view to recycle. The holder caches the child
        // views, so findViewById runs once per row view.
        if (view == null) {
            holder = new ContactRowHolder();

            switch (viewType) {
                case 0:
                    view = inflater.inflate(R.layout.row_list_contact, null);
                    holder.label = ((TextView)view.findViewById(R.id.row_contact_label));
                    holder.value = ((TextView)view.findViewById(R.id.row_contact_value));
                    holder.editButton = ((Button)view.findViewById(R.id.row_contact_edit));
                    break;
                case 1:
                    view = inflater.inflate(R.layout.row_list_contact_separator, null);
                    holder.separator = ((TextView)view.findViewById(R.id.row_contact_separator));
                    holder.addButton = ((Button)view.findViewById(R.id.row_contact_separator_add));
            }

            view.setTag(holder);
        }
        else {
            // Recycling is done per view type, so a recycled view's holder already has the views
            // that this row's type needs.
            holder = (ContactRowHolder)view.getTag();
        }

        ContactField field = (ContactField)items.get(position);

        if (viewType == 1) {
            try {
                holder.separator.setText(((ContactField)items.get(position)).getValue());
                holder.addButton.setTag(field);
                // A new listener is attached on each bind so the click uses this row's current
                // position, not one left from an earlier use of the view.
                holder.addButton.setOnClickListener(new ContactEditClickListener(this, position));
            } catch (Throwable ex) { }
        } else {
            try {
                holder.label.setTag(field);
                holder.value.setTag(field);
                holder.label.setText(field.getLabel());
                holder.value.setText(field.getDisplayValue());
                // The listener captures the field and position as they are at bind time.
                holder.editButton.setOnClickListener(new ContactOptionsClickListener(this, field, position));
            } catch (Throwable ex) { }
        }

        return view;
    }
}
