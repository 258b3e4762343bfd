/*
 * Opens the create_code_link string resource as a URI in whichever app handles ACTION_VIEW for it.
 */
package com.garvofen.att.codescanner.screen;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.garvofen.att.codescanner.R;

final class CreateCodeLinkListener implements android.view.View.OnClickListener {
    final ScreenCreateCode screen;

    CreateCodeLinkListener(final ScreenCreateCode screen) {
        this.screen = screen;
    }


    public final void onClick(View v) {
        final Intent intent = new Intent("android.intent.action.VIEW",
                Uri.parse(this.screen.getResources().getString(R.string.create_code_link)));
        // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            this.screen.startActivity(intent);
        } catch (Throwable e) {
            // A failure to start, such as no app handling the link, is logged rather than thrown.
            Log.e("codescanner", e.getMessage(), e);
        }
    }
}
