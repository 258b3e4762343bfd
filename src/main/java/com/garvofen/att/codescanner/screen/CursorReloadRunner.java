/*
 * Reruns the history query with the given string and hands the new cursor to the existing adapter,
 * which must already have been built.
 */
package com.garvofen.att.codescanner.screen;

import android.database.Cursor;

final class CursorReloadRunner
    implements Runnable
{

    @Override
    public final void run()
    {
        Cursor cursor = ScreenHistoryDelete.access$600(screen, query);
        screen.adapter.updateCursor(cursor);
    }

    final ScreenHistoryDelete screen;
    private final String query;

    CursorReloadRunner(ScreenHistoryDelete screenhistorydelete, String historyQuery)
    {
        screen = screenhistorydelete;
        query = historyQuery;
    }
}
