/*
 * Writes each settings checkbox as soon as it changes. The value is stored in the column tied to
 * that checkbox, in the parameters row whose _id is 1: "1" for checked and "0" for unchecked.
 */
package com.garvofen.att.codescanner.screen;

import android.widget.CompoundButton;

import com.garvofen.att.codescanner.DatabaseManager;
import com.garvofen.att.codescanner.DatabaseProvider;
import com.garvofen.att.codescanner.R;

final class SettingsCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ScreenSettings settings;

    SettingsCheckedChangeListener(final ScreenSettings settings) {
        this.settings = settings;
    }


    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A database handle is taken on every change and released at the end, even when the id
        // matches no case.
        final DatabaseManager dbManager = DatabaseProvider.getDatabase(this.settings.appContext);
        final String value = (isChecked) ? "1" : "0";
    
        // Each case maps one checkbox id to one column. A new setting needs both a case here and a
        // matching column in parameters.
        switch (buttonView.getId()) {
            case R.id.screen_settings_sound_checkbox:
                dbManager.updateField(value, "sound", "1", "_id", "parameters");
                break;
            case R.id.screen_settings_vibrate_checkbox:
                dbManager.updateField(value, "vibration", "1", "_id", "parameters");
                break;
            case R.id.screen_settings_location_checkbox:
                dbManager.updateField(value, "geolocalisation", "1", "_id", 
                                        "parameters");
                break;
            case R.id.screen_settings_web_confirm_checkbox:
                dbManager.updateField(value, "web_confirmation", "1", "_id",
                                        "parameters");
                break;
            case R.id.screen_settings_vcard_confirm_checkbox:
                dbManager.updateField(value, "vcard_confirmation", "1", "_id", 
                                        "parameters");
                break;
        }
        
        DatabaseManager.release();
    }
}
