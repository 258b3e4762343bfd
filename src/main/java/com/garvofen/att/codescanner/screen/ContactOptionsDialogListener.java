/*
 * Acts on the option picked in the edit/delete/cancel dialog for one contact field.
 */
package com.garvofen.att.codescanner.screen;

import android.content.DialogInterface;
import android.content.Intent;

import com.garvofen.att.codescanner.utils.ContactField;

final class ContactOptionsDialogListener implements android.content.DialogInterface.OnClickListener {
    private final ContactField field;
    private final int position;
    final ContactOptionsClickListener owner;

    ContactOptionsDialogListener(final ContactOptionsClickListener owner, final ContactField field, final int position) {
        this.owner = owner;
        this.field = field;
        this.position = position;
    }


    /**
     * The position parameter is the index of the chosen option, not the row. It shadows the field,
     * so the row position is read through this.position.
     */
    public final void onClick(DialogInterface dialog, int position) {
        switch (position) {
            // Edit reopens the edit screen with the existing field rather than a blank one, so the
            // id is kept for matching when the field returns.
            case 0:
                final Intent intent = new Intent(owner.adapter.contact, ScreenAddContactEdit.class);
                intent.putExtra("contact_extra_field", this.field);
                intent.putExtra("contact_extra_position", this.position);

                try {
                    owner.adapter.contact.startActivityForResult(intent, 3);
                } catch (Throwable e) { }
                break;
            // Index 2, cancel, matches no case and does nothing here.
            case 1:
                ScreenAddContact.removeField(owner.adapter.contact, this.field);
                break;
        }
    }
}
