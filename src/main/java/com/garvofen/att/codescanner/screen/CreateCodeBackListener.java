/*
 * Closes ScreenCreateCode when its back control is clicked.
 */
package com.garvofen.att.codescanner.screen;

import android.view.View;

final class CreateCodeBackListener implements android.view.View.OnClickListener {
    final ScreenCreateCode screen;

    CreateCodeBackListener(final ScreenCreateCode screen) {
        this.screen = screen;
    }
    
    
    public final void onClick(View v) {
        this.screen.finish();
    }
}
