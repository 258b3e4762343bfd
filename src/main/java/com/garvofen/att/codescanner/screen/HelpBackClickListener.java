/*
 * Closes the help screen when its back control is clicked.
 */
package com.garvofen.att.codescanner.screen;

import android.view.View;

final class HelpBackClickListener implements android.view.View.OnClickListener {
    final ScreenHelp help;

    HelpBackClickListener(final ScreenHelp help) {
        this.help = help;
    }
    
    
    public final void onClick(View v) {
        this.help.finish();
    }
}
