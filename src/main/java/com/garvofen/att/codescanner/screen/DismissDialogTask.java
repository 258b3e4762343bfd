/*
 * Runs on the UI thread once the contact has been inserted. It dismisses the progress dialog and
 * then closes the contact screen.
 */
package com.garvofen.att.codescanner.screen;

import android.app.ProgressDialog;
import android.util.Log;

final class DismissDialogTask implements Runnable {
    private final ProgressDialog dialog;
    final LoadContactTask parent;

    DismissDialogTask(final LoadContactTask parent, final ProgressDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }
    
    
    public final void run() {
        try {
            dialog.dismiss();
        }
        catch (Throwable ex) {
            Log.e("codescanner", ex.getMessage(), ex);
        }
        
        // The screen is finished even when dismissing failed, because that error is only logged.
        parent.owner.contactScreen.finish();
    }
}
