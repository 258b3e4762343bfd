/*
 * Reruns the screen's item query with the given string and hands the new cursor to the adapter,
 * which swaps it in, updates its count and redraws.
 */
package com.garvofen.att.codescanner.screen;

import android.database.Cursor;

final class HistoryRefreshRunnable implements Runnable {
  final ScreenHistory screen;
  private final String query;
  
  HistoryRefreshRunnable(ScreenHistory screen, String query) {
    super();
    this.screen = screen;
    this.query = query;
  }

  @Override
  public final void run() {
      Cursor cursor = screen.queryItems(query);
      screen.adapter.refreshCursor(cursor);
  }
}
