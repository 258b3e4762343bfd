/*
 * Finds the history list view, attaches the adapter built by CursorLoaderRunner, hides footer
 * dividers, then posts DismissLoadingRunner to close the loading dialog.
 */
package com.garvofen.att.codescanner.screen;

import android.widget.ListView;

import com.garvofen.att.codescanner.R;

final class ListSetupRunner
    implements Runnable
{

    @Override
    public final void run()
    {
        parent.screen.listView = (ListView)parent.screen.findViewById(R.id.screen_history_delete_body_listview);
        parent.screen.listView.setAdapter(parent.screen.adapter);
        parent.screen.listView.setFooterDividersEnabled(false);
        // Any exception from posting the dismissal is ignored and the method simply returns.
        try
        {
            parent.screen.runOnUiThread(new DismissLoadingRunner(this));
            return;
        }
        catch(Exception exception)
        {
            return;
        }
    }

    final CursorLoaderRunner parent;

    ListSetupRunner(CursorLoaderRunner cursorloaderrunner)
    {
        parent = cursorloaderrunner;
    }
}
