/*
 * Handles a SimpleDialog's validation button by recording acceptance, releasing the settings
 * manager and dismissing the dialog.
 */
package com.garvofen.att.codescanner.dialog;

import android.view.View;

final class SimpleDialogOkListener implements View.OnClickListener {

    final SimpleDialog dialog;
    private final int          action;

    SimpleDialogOkListener(final SimpleDialog dialog, final int buttonType) {
        this.dialog = dialog;
        action = buttonType;
    }

    @Override
    public final void onClick(View v) {
        // Only types 11 and 12 set accepted to true; other types, such as 13, leave its earlier
        // value.
        if (action == 11) {
            SimpleDialog.accepted = true;
        } else if (action == 12) {
            SimpleDialog.accepted = true;
        }
        
        dialog.settings.release();
        dialog.dismiss();
    }
}
