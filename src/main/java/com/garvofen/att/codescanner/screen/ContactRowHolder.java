/*
 * Caches the child views of one contact row. Separator rows fill separator and addButton, and
 * field rows fill label, value and editButton.
 */
package com.garvofen.att.codescanner.screen;

import android.widget.Button;
import android.widget.TextView;

public final class ContactRowHolder {
    public Button addButton;
    public TextView label;
    public Button editButton;
    public TextView separator;
    public TextView value;
}
