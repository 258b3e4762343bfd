/*
 * Shows an indeterminate progress dialog with an empty title and the history-loading text, storing
 * it in the screen so DismissLoadingRunner can close it later.
 */
package com.garvofen.att.codescanner.screen;

import android.app.ProgressDialog;

import com.garvofen.att.codescanner.R;

final class LoadingDialogRunner
    implements Runnable
{

    @Override
    public final void run()
    {
        screen.dialog = ProgressDialog.show(screen, "", screen.getResources().getString(R.string.history_loading), true);
    }

    final ScreenHistoryDelete screen;

    LoadingDialogRunner(ScreenHistoryDelete screenhistorydelete)
    {
        screen = screenhistorydelete;
    }
}
