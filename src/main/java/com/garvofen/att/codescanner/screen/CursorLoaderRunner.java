/*
 * Loads the history cursor for the screen's history type, builds the adapter from it, then posts
 * ListSetupRunner to the UI thread to attach it.
 */
package com.garvofen.att.codescanner.screen;

import android.database.Cursor;
import android.os.Looper;

import com.garvofen.att.codescanner.R;

final class CursorLoaderRunner
    implements Runnable
{

    @Override
    public final void run()
    {
        Cursor cursor = ScreenHistoryDelete.access$600(screen, screen.historyType);
        // Columns and view ids pair by position: title, icon and date each fill the matching row
        // view, so both arrays must keep the same order and length.
        String columns[] = {"product_title", "icon", "real_date"};
        int viewIds[] = {R.id.row_history_delete_body_title, R.id.row_history_delete_thumb,
                R.id.row_history_delete_body_date};
        Looper.prepare();
        screen.adapter = new HistoryCursorAdapter(screen, cursor, columns, viewIds, screen.historyType);
        screen.runOnUiThread(new ListSetupRunner(this));
    }

    final ScreenHistoryDelete screen;

    CursorLoaderRunner(ScreenHistoryDelete screenhistorydelete)
    {
        screen = screenhistorydelete;
    }
}
