/*
 * Closes the progress dialog passed in; ContactSaveRunnable posts it to the UI thread.
 */
package com.garvofen.att.codescanner.screen;

import android.app.ProgressDialog;

final class ProgressDismissRunnable implements Runnable {
  final ContactSaveRunnable parent;
  private final ProgressDialog dialog;
  
  ProgressDismissRunnable(ContactSaveRunnable parent, ProgressDialog dialog) {
    this.parent = parent;
    this.dialog = dialog;
  }

  @Override
  public final void run() {
      // Any exception from dismiss is caught and ignored.
      try {
          dialog.dismiss();
      } catch (Exception e) {
          // do nothing
      }
  }
}
