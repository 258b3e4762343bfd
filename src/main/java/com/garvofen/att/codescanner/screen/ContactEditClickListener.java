/*
 * Handles the add button on a separator row of the contact list. It builds an empty field in that
 * separator's category, using the first type the category allows, and opens ScreenAddContactEdit
 * for it. The field and the row position travel as extras, and insertItem later uses that position
 * to place a new field just below the separator.
 */
package com.garvofen.att.codescanner.screen;

import android.content.Intent;
import android.view.View;

import com.garvofen.att.codescanner.utils.ContactField;
import com.garvofen.att.codescanner.utils.ContactType;

final class ContactEditClickListener implements android.view.View.OnClickListener {
    private final int position;
    final ContactListAdapter adapter;

    ContactEditClickListener(final ContactListAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }


    public final void onClick(View v) {
        // The tag is the separator ContactField that ContactListAdapter.getView set on the add
        // button, so its category names the group being added to.
        final ContactField field = (ContactField)v.getTag();
        final ContactField newField = 
                new ContactField(adapter.contact, field.getCategory(), (ContactType)ContactField.typesForCategory(field.getCategory()).get(0), "");
        final Intent intent = new Intent(adapter.contact, ScreenAddContactEdit.class);

        intent.putExtra("contact_extra_field", newField);
        intent.putExtra("contact_extra_position", position);

        try {
            adapter.contact.startActivityForResult(intent, 3);
        } catch (Throwable ex) { }
    }
}
