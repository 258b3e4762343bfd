/*
 * Opens a dialog for an ordinary contact row that offers edit, delete and cancel. The choice is
 * handled by ContactOptionsDialogListener, which receives the field and row position kept here.
 * The order of the options array decides which index means which action.
 */
package com.garvofen.att.codescanner.screen;

import android.app.AlertDialog;
import android.view.View;

import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.utils.ContactField;

final class ContactOptionsClickListener implements android.view.View.OnClickListener {
    private final int position;
    final ContactListAdapter adapter;
    private final ContactField field;

    ContactOptionsClickListener(final ContactListAdapter adapter, final ContactField field, final int position) {
        this.adapter = adapter;
        this.field = field;
        this.position = position;
    }


    public final void onClick(View v) {
        final CharSequence options[] = new CharSequence[] {
                adapter.contact.getResources().getString(R.string.misc_edit),
                adapter.contact.getResources().getString(R.string.misc_delete),
                adapter.contact.getResources().getString(R.string.misc_cancel)
        };
        final AlertDialog.Builder builder = new AlertDialog.Builder(adapter.contact);
        builder.setIcon(R.drawable.vcard);
        builder.setTitle(adapter.contact.getResources().getString(R.string.contact_choose));
        // Index 0 is edit, 1 is delete and 2 is cancel, matching the switch in
        // ContactOptionsDialogListener.
        builder.setItems(options, new ContactOptionsDialogListener(this, field, position));

        AlertDialog alert = builder.create();
        alert.show();
    }
}
