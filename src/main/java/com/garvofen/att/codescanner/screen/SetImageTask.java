/*
 * Runs on the UI thread with the bitmap that DecodeBitmapTask loaded.
 */
package com.garvofen.att.codescanner.screen;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.util.Log;

import com.garvofen.att.codescanner.utils.ContactPhoto;

final class SetImageTask implements Runnable {
    private final Bitmap bitmap;
    private final ContactPhoto field;
    private final ProgressDialog dialog;
    final DecodeBitmapTask parent;

    SetImageTask(final DecodeBitmapTask parent, final Bitmap bitmap, final ContactPhoto field, final ProgressDialog dialog) {
        super();
        this.parent = parent;
        this.bitmap = bitmap;
        this.field = field;
        this.dialog = dialog;
    }
    
    
    public final void run() {
        // A null bitmap leaves the photo view and its tag as they were, and only the dialog is
        // dismissed.
        if (bitmap != null) {
            parent.contact.photoView.setImageBitmap(bitmap);
            field.setBitmap(bitmap);
            // The photo view's tag is set to the ContactPhoto that now carries the bitmap.
            this.parent.contact.photoView.setTag(field);
        }

        try {
            // Dismissing is attempted whether or not a bitmap arrived, and a failure is logged.
            dialog.dismiss();
        } catch (Throwable e) {
            Log.e("codescanner", e.getMessage(), e);
        }
    }
}
