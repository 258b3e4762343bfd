package com.garvofen.att.codescanner.screen;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/** Cache resource views. */
final class HistoryRowHolder {
  /** History thumb image. */
  ImageView thumbView;

  /** Layout for static view. */
  RelativeLayout layout;

  /** History starred checkbox. */
  CheckBox checkBox;

  /** Edit button */
  Button editButton;
}
