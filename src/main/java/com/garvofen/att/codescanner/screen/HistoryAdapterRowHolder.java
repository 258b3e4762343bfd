/*
 * Cached row views for HistoryAdapter, stored as the row's tag so the lookups run once per row
 * view.
 */
package com.garvofen.att.codescanner.screen;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

final class HistoryAdapterRowHolder {
	ImageView thumbnail;
	RelativeLayout rowLayout;
	CheckBox checkBox;
}
