/*
 * A Thread that runs the given runnable and also keeps the screen.
 */
package com.garvofen.att.codescanner.screen;

final class HistoryThread extends Thread {
  final ScreenHistory screen;

  HistoryThread(ScreenHistory screen, Runnable runnable) {
    super(runnable);
    this.screen = screen;
  }
}
