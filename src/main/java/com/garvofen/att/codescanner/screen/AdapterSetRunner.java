/*
 * Sets the screen's current adapter on its list view when run, so both fields must already be
 * assigned.
 */
package com.garvofen.att.codescanner.screen;

final class AdapterSetRunner
    implements Runnable
{

    @Override
    public final void run()
    {
        screen.listView.setAdapter(screen.adapter);
    }

    final ScreenHistoryDelete screen;

    AdapterSetRunner(ScreenHistoryDelete screenhistorydelete)
    {
        screen = screenhistorydelete;
    }
}
