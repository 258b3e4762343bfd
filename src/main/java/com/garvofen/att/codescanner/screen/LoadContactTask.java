/*
 * Saves the contact. run passes the screen's fieldsByCategory to ContactExporter.insertContact,
 * then posts DismissDialogTask to the UI thread to close the dialog and the screen.
 */
package com.garvofen.att.codescanner.screen;

import android.app.ProgressDialog;

import com.garvofen.att.codescanner.utils.ContactExporter;

final class LoadContactTask implements Runnable {
    private final ProgressDialog dialog;
    final ScreenAddContactClickListener owner;

    LoadContactTask(final ScreenAddContactClickListener owner, final ProgressDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }
    
    
    public final void run() {
        ContactExporter.insertContact(owner.contactScreen, owner.contactScreen.fieldsByCategory);
        owner.contactScreen.runOnUiThread(new DismissDialogTask(this, dialog));
    }
}
