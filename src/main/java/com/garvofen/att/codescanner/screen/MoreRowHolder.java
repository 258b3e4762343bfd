/*
 * Cached row views for MoreListAdapter, kept as the row view's tag.
 */
package com.garvofen.att.codescanner.screen;

import android.widget.RelativeLayout;
import android.widget.TextView;

final class MoreRowHolder {
	RelativeLayout rowLayout;
	TextView titleView;
}
