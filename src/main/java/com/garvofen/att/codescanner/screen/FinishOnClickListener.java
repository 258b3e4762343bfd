/*
 * Closes the settings screen on click. Each checkbox is already written as it changes, so there is
 * nothing to save here.
 */
package com.garvofen.att.codescanner.screen;

import android.view.View;

final class FinishOnClickListener implements android.view.View.OnClickListener {
    final ScreenSettings settings;

    FinishOnClickListener(final ScreenSettings settings) {
        this.settings = settings;
    }
    
    
    public final void onClick(View v) {
        settings.finish();
    }
}
