/*
 * Hides the soft keyboard when the watched area is touched. It moves focus to the given view and
 * asks the input method manager to hide input for that view's window.
 */
package com.garvofen.att.codescanner.screen;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class HideKeyboardOnTouchListener implements View.OnTouchListener {
    private final View view;
    final ScreenProfile profile;
    
    
    HideKeyboardOnTouchListener(final ScreenProfile profile, final View view) {
        this.profile = profile;
        this.view = view;
    }


    public final boolean onTouch(final View v, final MotionEvent event) {
        view.requestFocus();
        view.requestFocusFromTouch();
        ((InputMethodManager) this.profile.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    
        // Returning false leaves the touch unconsumed, so the touched view's normal handling still
        // runs.
        return false;
    }
}
