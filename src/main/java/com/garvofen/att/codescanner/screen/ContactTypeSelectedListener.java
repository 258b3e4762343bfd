/*
 * Rebinds the contact edit screen to whichever type is picked in its spinner, looking the type up
 * by its displayed text.
 */
package com.garvofen.att.codescanner.screen;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garvofen.att.codescanner.utils.ContactType;

final class ContactTypeSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {
    final ScreenAddContactEdit screen;

    ContactTypeSelectedListener(final ScreenAddContactEdit screen) {
        this.screen = screen;
    }


    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selected row view is cast to TextView, so its text must equal a key of contactTypes.
        String s = ((TextView)view).getText().toString();
        screen.bindContactType((ContactType)screen.contactTypes.get(s));
    }

    public void onNothingSelected(AdapterView<?> adapterview) { }
}
