/*
 * Handles a SimpleDialog's Back button by clearing the shared accepted flag, releasing the
 * settings manager, then dismissing the dialog.
 */
package com.garvofen.att.codescanner.dialog;

import android.view.View;

final class SimpleDialogBackListener implements View.OnClickListener {

    final SimpleDialog dialog;

    SimpleDialogBackListener(final SimpleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        SimpleDialog.accepted = false;
        
        dialog.settings.release();
        dialog.dismiss();
    }
}
