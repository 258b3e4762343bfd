/*
 * Receives the splash screen's messages. A what of 0 ends the splash with RESULT_OK, and a what of
 * 1 replaces the splash with the terms screen.
 */
package com.garvofen.att.codescanner.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class SplashHandler extends Handler {
    final ScreenSplash splash;

    SplashHandler(final ScreenSplash splash) {
        super();
        this.splash = splash;
    }


    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                this.splash.setResult(Activity.RESULT_OK);
                this.splash.finish();
                break;
            case 1:
                final Intent termsIntent = new Intent(this.splash, ScreenTermsAndConditions.class);
                termsIntent.putExtra("load", false);
                // NO_HISTORY keeps the terms screen out of the back stack once it is left, and
                // NEW_TASK starts it in a new task.
                termsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                this.splash.finish();
                this.splash.startActivity(termsIntent);
                break;
        }

        // Any other what value reaches only the base Handler.
        super.handleMessage(msg);
    }
}
