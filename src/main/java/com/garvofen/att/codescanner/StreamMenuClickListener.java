/*
 * Routes clicks on Stream's menu buttons by view id: it toggles the menu, opens ScreenMore or
 * ScreenHistory, or finishes the activity. Other ids are ignored.
 */
package com.garvofen.att.codescanner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.garvofen.att.codescanner.screen.ScreenHistory;
import com.garvofen.att.codescanner.screen.ScreenMore;

final class StreamMenuClickListener implements
View.OnClickListener {
        /** Stream. */
        final Stream owner;

        /**
         * Listener constructor.
         * 
         * @param owner
         *            stream
         */
        StreamMenuClickListener(final Stream owner) {
                this.owner = owner;
        }

        @Override
        public void onClick(final View pv) {

                switch (pv.getId()) {
                case R.id.stream_menu_open_button:
                        this.owner.toggleMenu();
                        break;
                case R.id.stream_menu_more_button:
                        final Intent ms = new Intent(this.owner.appContext,
                                        ScreenMore.class);
                        this.owner.startActivity(ms);
                        break;

                case R.id.stream_menu_history_button:

                        // The update flag is committed to the default shared preferences before
                        // ScreenHistory starts. commit writes synchronously, so the flag is stored
                        // before the launch.
                        SharedPreferences.Editor editor = PreferenceManager
                                        .getDefaultSharedPreferences(
                                                        this.owner.getApplicationContext()).edit();
                        editor.putBoolean("update", true);
                        editor.commit();

                        final Intent sh = new Intent(this.owner.appContext,
                                        ScreenHistory.class);
                        this.owner.startActivity(sh);
                        break;
                case R.id.stream_menu_exit_button:
                        // Exit finishes the owning Stream activity.
                        this.owner.finish();
                        break;
                }
        }
        
}
