/*
 * Runs after the delete confirmation dialog closes and calls the adapter's delete only when the
 * shared LayoutDialog.confirmed flag is set.
 */
package com.garvofen.att.codescanner.screen;

import android.content.DialogInterface;

import com.garvofen.att.codescanner.dialog.LayoutDialog;

final class DeleteDismissListener
    implements DialogInterface.OnDismissListener
{

    @Override
    public final void onDismiss(DialogInterface dialoginterface)
    {
        if(LayoutDialog.confirmed)
            parent.screen.adapter.delete(false);
    }

    final DeleteButtonListener parent;

    DeleteDismissListener(DeleteButtonListener deletebuttonlistener)
    {
        parent = deletebuttonlistener;
    }
}
