/*
 * Opens ScreenHelpPages for the tapped help row and passes the row index as the page extra, so the
 * list order must match the page order.
 */
package com.garvofen.att.codescanner.screen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class HelpItemClickListener implements AdapterView.OnItemClickListener {
    final ScreenHelp help;

    HelpItemClickListener(final ScreenHelp help) {
        this.help = help;
    }
    
    
    public final void onItemClick(AdapterView<?> av, View view, int position, long id) {        
        final Intent intent = new Intent(this.help.appContext, ScreenHelpPages.class);
        // The start goes through appContext, and starting from a context that is not an activity
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("page", position);
        this.help.appContext.startActivity(intent);
    }
}
