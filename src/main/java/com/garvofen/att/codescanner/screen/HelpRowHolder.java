/*
 * Caches a help row's background layout and title so getView skips findViewById on recycled rows.
 */
package com.garvofen.att.codescanner.screen;

import android.widget.RelativeLayout;
import android.widget.TextView;

final class HelpRowHolder {
    RelativeLayout background;
    TextView title;
}
