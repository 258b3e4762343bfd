/*
 * Handles the buttons of the terms screen and of its full-text view. Accepting records that the
 * first launch is over and creates a new random profile id, kept both in Ralvenia.profileId and in
 * the uuid column, then moves on to ScreenProfile. Cancelling exits the process. The full text's
 * back button closes the screen with RESULT_OK.
 */
package com.garvofen.att.codescanner.screen;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.garvofen.att.codescanner.DatabaseManager;
import com.garvofen.att.codescanner.Ralvenia;
import com.garvofen.att.codescanner.R;

import java.util.UUID;

final class TermsClickListener implements View.OnClickListener {
    final ScreenTermsAndConditions conditions;

    TermsClickListener(final ScreenTermsAndConditions conditions) {
        this.conditions = conditions;
    }
    
    
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.screen_terms_view_all:
                // Only shows the full terms layout; nothing here hides it again.
                this.conditions.completeTermsLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.screen_complete_terms_accept_button:
            // Both accept buttons, the one on the summary and the one on the full text, share this
            // path.
            case R.id.screen_terms_accept_button:
            	
                this.conditions.database.updateField("0", "firstlaunch", "1", "_id", "parameters");
                Cursor cursor  = this.conditions.database.getParameters();
                cursor.moveToFirst();
                cursor.close();
                
                // A fresh random UUID is made on each acceptance, so accepting again replaces the
                // stored id.
                Ralvenia.profileId = UUID.randomUUID().toString();
                this.conditions.database.updateField(Ralvenia.profileId, "uuid", "1", "_id", "parameters");
                DatabaseManager.release();
                
                Intent i = new Intent(this.conditions.appContext, ScreenProfile.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("load", false);
                i.putExtra("noBack", false);
                this.conditions.startActivity(i);
                this.conditions.finish();
                
                break;
            case R.id.screen_complete_terms_cancel_button:
            case R.id.screen_terms_cancel_button:
                // System.exit(0) ends the whole process, not only this activity.
                System.exit(0);
                break;
            case R.id.screen_complete_terms_menu_back_button:
                this.conditions.setResult(Activity.RESULT_OK);
                this.conditions.finish();
                break;
        }
    }
}
