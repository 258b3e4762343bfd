/*
 * Finishes showing the history list on the screen reached through loader: it attaches the adapter,
 * turns off footer dividers, starts the slide-in animation and updates the empty view with the
 * given title, then closes the progress dialog.
 */
package com.garvofen.att.codescanner.screen;

import android.app.ProgressDialog;

final class ContactSaveRunnable implements Runnable {
  final HistoryLoader loader;
  private final String title;
  private final ProgressDialog dialog;
  
  ContactSaveRunnable(HistoryLoader loader, String title, ProgressDialog dialog) {
    super();
    this.loader = loader;
    this.title = title;
    this.dialog = dialog;
  }

  @Override
  public final void run() {

      // attach the adapter and animate the list
      loader.history.historyList.setAdapter(loader.history.adapter);
      loader.history.historyList.setFooterDividersEnabled(false);
      loader.history.historyList.startAnimation(loader.history.slideInRight);

      // set the empty view
      loader.history.updateEmptyView(title);

      // runOnUiThread keeps the dismiss on the UI thread.
      loader.history.runOnUiThread(new ProgressDismissRunnable(this, dialog));
  }
}
