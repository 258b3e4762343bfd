/*
 * Handles the history screen's menu buttons and filter radio buttons: back closes the screen,
 * delete opens the delete screen for the current filter, and each filter button reloads the
 * history with its own type value unless that value is already the one stored in the "type"
 * preference.
 */
package com.garvofen.att.codescanner.screen;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.utils.Utils;

final class HistoryFilterListener implements View.OnClickListener {
	HistoryFilterListener(final ScreenHistory h) {
		super();

		this.history = h;
	}

	@Override
	public void onClick(final View view) {
		//############################################################
		// variable
		//############################################################

		final String type = PreferenceManager.getDefaultSharedPreferences(this.history.getApplicationContext()).getString("type", "");

		Utils.getTypeIndex(this.history.adapter.getType());

		Log.e(type, "" + Utils.getTypeIndex(this.history.adapter.getType()));

		// type is the stored filter, or "" when none is stored; comparing it with each button's
		// value keeps a repeat tap on the active filter from reloading.
		switch (view.getId()) {
		case R.id.screen_history_menu_back_button:
			this.history.finish();
			break;
		case R.id.screen_history_menu_delete_button:
			// Started from the static ScreenHistory.context with FLAG_ACTIVITY_NEW_TASK, passing
			// the current filter along as the "type" extra.
			Intent intent = new Intent(ScreenHistory.context, ScreenHistoryDelete.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("type", type);
			ScreenHistory.context.startActivity(intent);
			break;
		// Ids not listed here fall into this default and do nothing; its position among the cases
		// does not change which case matches.
		default:
			break;
		case R.id.screen_history_filter_all_radiobutton:
			if (!type.equals("")) {
				this.history.loadHistory("", 1);
			}
			break;
		case R.id.screen_history_filter_call_radiobutton:
			if (!type.equals("TEL")) {
				// The second loadHistory argument depends on the adapter's current type index
				// against a per-filter threshold: with index 3, TEL passes 2; with index 4 it
				// passes 1.
				if (Utils.getTypeIndex(this.history.adapter.getType()) < 4) {
					this.history.loadHistory("TEL", 2);
				} else {
					this.history.loadHistory("TEL", 1);
				}
			}
			break;
		case R.id.screen_history_filter_sms_radiobutton:
			if (!type.equals("SMS")) {
				if (Utils.getTypeIndex(this.history.adapter.getType()) <= 0) {
					this.history.loadHistory("SMS", 2);
				} else {
					this.history.loadHistory("SMS", 1);
				}
			}
			break;
		// Starred always reloads with 2, whatever the current index.
		case R.id.screen_history_filter_star_radiobutton:
			if (!type.equals("STARRED")) {
				this.history.loadHistory("STARRED", 2);
			}
			break;
		case R.id.screen_history_filter_text_radiobutton:
			if (!type.equals("NOTES")) {
				if (Utils.getTypeIndex(this.history.adapter.getType()) < 3) {
					this.history.loadHistory("NOTES", 2);
				} else {
					this.history.loadHistory("NOTES", 1);
				}
			}
			break;
		case R.id.screen_history_filter_vcard_radiobutton:
			if (!type.equals("VCARD' OR thumb_url='VCARD-INDI")) {
				if (Utils.getTypeIndex(this.history.adapter.getType()) < 5) {
					this.history.loadHistory("VCARD' OR thumb_url='VCARD-INDI", 2);
				} else {
					this.history.loadHistory("VCARD' OR thumb_url='VCARD-INDI", 1);
				}
			}
			break;
		case R.id.screen_history_filter_web_radiobutton:
			if (!type.equals("URL' OR thumb_url='URL-INDI")) {
				if (Utils.getTypeIndex(this.history.adapter.getType()) < 2) {
					this.history.loadHistory("URL' OR thumb_url='URL-INDI", 2);
				} else {
					this.history.loadHistory("URL' OR thumb_url='URL-INDI", 1);
				}
			}
			break;
		}
	}

	// attributes
	final ScreenHistory history;
}
