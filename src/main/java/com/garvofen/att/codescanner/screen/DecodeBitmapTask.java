/*
 * Loads a contact photo and hands the result to the UI. run loads a sampled bitmap from path with
 * Utils.downloadSampledBitmap. It then uses runOnUiThread to post a SetImageTask, so the photo
 * view and the progress dialog are touched only on the UI thread.
 */
package com.garvofen.att.codescanner.screen;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.util.Log;

import com.garvofen.att.codescanner.utils.ContactPhoto;
import com.garvofen.att.codescanner.utils.Utils;

final class DecodeBitmapTask implements Runnable {
    final ScreenAddContact contact;
    private final String path;
    private final ContactPhoto field;
    private final ProgressDialog dialog;

    DecodeBitmapTask(final ScreenAddContact contact, final String path, final ContactPhoto field, final ProgressDialog dialog) {
        super();
        this.contact = contact;
        this.path = path;
        this.field = field;
        this.dialog = dialog;
    }
    
    
    public final void run() {
        // The bitmap may be null. In that case SetImageTask only dismisses the dialog.
        final Bitmap bitmap = Utils.downloadSampledBitmap(this.path);
        Log.e("codescanner", new StringBuilder().append(bitmap == null).toString());
        this.contact.runOnUiThread(new SetImageTask(this, bitmap, this.field, this.dialog));
    }
}
