/*
 * Acts on a yes/no result for the splash screen. True opens ScreenProfile with load and nag set
 * and noBack cleared, then closes the splash. False closes the splash with RESULT_OK.
 */
package com.garvofen.att.codescanner.screen;

import android.app.Activity;
import android.content.Intent;

import com.garvofen.att.codescanner.callback.ResultCallback;

final class SplashResultCallback implements ResultCallback {
    final ScreenSplash splash;

    SplashResultCallback(final ScreenSplash splash) {
        this.splash = splash;
    }


    @Override
    public final void onResult(boolean flag) {
        Intent intent;
        if (flag) {
            intent = new Intent(this.splash.getBaseContext(), ScreenProfile.class);
            intent.putExtra("load", true);
            intent.putExtra("nag", true);
            intent.putExtra("noBack", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.splash.startActivity(intent);
            this.splash.finish();
        } else {
            this.splash.setResult(Activity.RESULT_OK);
            this.splash.finish();
        }
    }
}
