/*
 * Posted to the UI thread by HistoryLoadRunnable; it starts a HistoryUploadTask for that
 * runnable's screen, passing the collected selected values as its arguments.
 */
package com.garvofen.att.codescanner.screen;

import com.garvofen.att.codescanner.thread.HistoryUploadTask;

final class HistoryUpdateRunnable implements Runnable {
  final HistoryLoadRunnable parent;
  private final String[] selectedStr;
  
  HistoryUpdateRunnable(HistoryLoadRunnable parent, String[] selectedStr) {
    super();
    this.parent = parent;
    this.selectedStr = selectedStr;
  }

  @Override
  public final void run() {
      HistoryUploadTask updateProfile = new HistoryUploadTask(parent.screen);
      updateProfile.execute(selectedStr);
  }
}
