/*
 * Launcher activity that decides which screen opens first. onCreate starts a worker thread that
 * initializes AppConfig and the ApplicationDataHolder. It then opens either the splash screen, for
 * a result, or the profile screen, depending on the first-launch flag and the profile state. When
 * the splash started with SPLASH_DONE returns, onActivityResult opens the tutorial or the stream
 * screen and finishes this activity.
 */
package com.garvofen.att.codescanner;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.garvofen.one.screen.ScreenProfile;
import com.garvofen.one.screen.ScreenSplash;
import com.garvofen.one.screen.ScreenTutorial;
import com.garvofen.one.screen.Stream;
import com.garvofen.switcher.ActivityBase;
import com.garvofen.switcher.AppConfig;
import com.garvofen.switcher.ApplicationDataHolder;
import com.garvofen.switcher.ApplicationProfile;

public class Ralvenia extends ActivityBase {

    /**
     * These request codes tell onActivityResult which splash launch has returned.
     */
    private static final int SPLASH_DONE = 1;
    private static final int FIRST_SPLASH_DONE = 2;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialization and the choice of screen run off the main thread. The screen is chosen
        // only after both initialize calls have finished.
        new Thread(new Runnable() {

            @Override
            public void run() {

                AppConfig.initialize(Ralvenia.this);
                ApplicationDataHolder.Instance_2().initialize(getApplicationContext(), 100);

                try {
                    if (ApplicationDataHolder.Instance_2().getParameters().isFirstLaunch()) {
                        launchFirstScreen();
                    } else {
                        ApplicationProfile profile = ApplicationDataHolder.Instance_2().getProfile();
                        // A profile already displayed leads to the splash and then to the stream
                        // or tutorial. Otherwise the profile screen opens directly, without the
                        // splash.
                        if (profile.isDisplayedOnce()) {

                            Intent i = new Intent(Ralvenia.this, ScreenSplash.class);
                            // NO_HISTORY keeps the splash out of the back stack once the user
                            // leaves it.
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            Ralvenia.this.startActivityForResult(i, SPLASH_DONE);

                        } else {
                            Intent i = new Intent(Ralvenia.this, ScreenProfile.class);
                            i.putExtra("load", false);
                            i.putExtra("noBack", false);
                            // The profile screen is started as a new task, and this activity then
                            // finishes.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Ralvenia.this.startActivity(i);
                            Ralvenia.this.finish();
                        }
                    }
                } catch (Throwable th) {
                    // Any failure during initialization or the profile lookup falls back to the
                    // first-launch path.
                    Log.e("ralvenia", th.getMessage(), th);
                    launchFirstScreen();
                }

            }
        }).start();

    }

    /**
     * Opens the splash with FIRST_SPLASH_DONE and finishes this activity right after starting it.
     */
    public void launchFirstScreen() {

        Intent i = new Intent(Ralvenia.this, ScreenSplash.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        Ralvenia.this.startActivityForResult(i, FIRST_SPLASH_DONE);

        Ralvenia.this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SPLASH_DONE:
                // isFirstLaunch is checked again after the splash, so the tutorial is shown only
                // while the first-launch flag is still set.
                if (ApplicationDataHolder.Instance_2().getParameters().isFirstLaunch()) {
                    Intent i = new Intent(Ralvenia.this, ScreenTutorial.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Ralvenia.this.startActivity(i);
                    Ralvenia.this.finish();
                } else {
                    Intent i = new Intent(Ralvenia.this, Stream.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Ralvenia.this.startActivity(i);
                    Ralvenia.this.finish();
                }
                break;
            // No follow-up screen is opened for this request code.
            case FIRST_SPLASH_DONE:

                break;
        }
    }


}
