/*
 * Holds one list row's button, checkbox and layout views; callers fill in the fields.
 */
package com.garvofen.att.codescanner.screen;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

final class RowHolder
{

    RowHolder()
    {
    }

    Button button;
    CheckBox checkBox;
    RelativeLayout layout;
}
