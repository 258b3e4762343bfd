/*
 * Handles save and cancel on ScreenEdit. Save writes the edited name into the item row and marks
 * that row as user_edited, and then both buttons close the screen.
 */
package com.garvofen.att.codescanner.screen;

import android.view.View;

import com.garvofen.att.codescanner.DatabaseManager;
import com.garvofen.att.codescanner.DatabaseProvider;
import com.garvofen.att.codescanner.R;

final class EditSaveClickListener implements android.view.View.OnClickListener {
    final ScreenEdit screen;

    EditSaveClickListener(final ScreenEdit screen) {
        this.screen = screen;
    }
    
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.screen_edit_body_save_button:
                final DatabaseManager dbManager = DatabaseProvider.getDatabase(screen.appContext);
                // The argument order matches the settings and terms screens: new value, column,
                // row key, key column, table. Here it sets product_title on the item row whose _id
                // is itemId.
                dbManager.updateField(screen.nameEditText.getText().toString(), "product_title", screen.itemId, "_id", "item");
                dbManager.updateField("true", "user_edited", screen.itemId, "_id", "item");
                // The database is released after both writes, pairing with the getDatabase call
                // above.
                DatabaseManager.release();
                // falls through to close the screen
            case R.id.screen_edit_body_cancel_button:
                screen.finish();
                break;
        }
    }
}
