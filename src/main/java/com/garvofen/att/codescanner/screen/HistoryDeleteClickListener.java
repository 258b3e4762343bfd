/*
 * Handles the history delete screen's buttons: done closes the screen, delete asks to confirm
 * removing the checked items, and delete-all asks to confirm removing everything under the current
 * type. Each confirmation is a SimpleDialog whose dismiss listener does the deletion through the
 * adapter.
 */
package com.garvofen.att.codescanner.screen;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.View;

import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.dialog.SimpleDialog;

import java.util.Iterator;

class HistoryDeleteClickListener implements View.OnClickListener {

	final ScreenHistoryDelete historyScreen;

	HistoryDeleteClickListener(ScreenHistoryDelete screen) {
		historyScreen = screen;
	}

	public final void onClick(View v) {

		Resources resources;
		switch (v.getId()) {

		case R.id.screen_history_body_done_button:
			historyScreen.finish();
			break;

		case R.id.screen_history_delete_body_delete_button:
			resources = historyScreen.resources;

			String message;

			// With one item checked, the wording depends on whether the adapter's only selected id
			// also appears in the screen's selectedIds; get(0) relies on selectedCount matching
			// the adapter's list, which toggleSelection maintains.
			if (ScreenHistoryDelete.selectedCount == 1) {

				boolean isFav = historyScreen.selectedIds.contains(historyScreen.adapter
						.getSelectedIds().get(0));
				if (isFav)
					message = resources
							.getString(R.string.dialog_delete_one_favorite_confirmation);
				else
					message = resources
							.getString(R.string.dialog_delete_one_item_confirmation);

			}// if one item
			else {

				// get many messages separately in case of singular quantity
				String barcodes;
				String favorites;

				final Context context = historyScreen.activity
							.getApplicationContext();

				// The saved "type" preference picks the wording; an unset value reads as "" and
				// takes the first branch.
				String query = PreferenceManager.getDefaultSharedPreferences(context)
						.getString("type", "");

				if (!query.equals("STARRED")) {

					// Counts the screen's selectedIds that are also in the adapter's selection;
					// with 3 checked and 1 match the message is the plural text for 3, a space,
					// then the plural text for 1, and with no match "?" is appended instead.
					int selectedFavs = 0;

					for (Iterator<String> iterator = historyScreen.selectedIds.iterator(); iterator
							.hasNext();) {
						String id = iterator.next();
						if (historyScreen.adapter.getSelectedIds().contains(id))
							selectedFavs++;

					}// for id

					if (selectedFavs > 0)
						favorites = " "
								+ resources.getQuantityString(
										R.plurals.dialog_delete_items_including, selectedFavs,
										selectedFavs);
					else
						favorites = "?";

					barcodes = resources.getQuantityString(
							R.plurals.dialog_delete_many_item_confirmation,
							ScreenHistoryDelete.selectedCount, ScreenHistoryDelete.selectedCount);

					message = new StringBuilder(String.valueOf(barcodes)).append(
							favorites)
							.toString();

				} else {

					// Under "STARRED" the message joins the fixed text, the count and the plural
					// text for that count with spaces, e.g. text, "2", plural for 2.
					barcodes = resources
							.getString(R.string.dialog_delete_many_item_confirmation);

					favorites = resources.getQuantityString(R.plurals.dialog_delete_favorites,
							ScreenHistoryDelete.selectedCount, ScreenHistoryDelete.selectedCount);
					message = new StringBuilder(String.valueOf(barcodes)).append(" ")
							.append(ScreenHistoryDelete.selectedCount).append(" ")
							.append(favorites).toString();

				}// else

			}// else many items

			final SimpleDialog confirmDelete = new SimpleDialog(historyScreen.activity);
			confirmDelete.showDialog(R.layout.dialog_delete, -1, resources
					.getString(R.string.dialog_delete_title), message, 11);
			// The listener is set before show, so deletion happens only on dismissal and only if
			// the dialog was accepted.
			confirmDelete.setOnDismissListener(new ClearSelectionDismissListener(this));

			confirmDelete.show();

			break;

		case R.id.screen_history_delete_body_delete_all_button:
			resources = historyScreen.resources;
			SimpleDialog confirmDeleteAll = new SimpleDialog(historyScreen.activity);

			String title = resources.getString(R.string.dialog_delete_title);
			String type = historyScreen.type;
			historyScreen.selectedIds.size();

			// The delete-all text comes from the screen's buildDeleteAllMessage for its current
			// type.
			confirmDeleteAll.showDialog(R.layout.dialog_delete, -1, title,
					historyScreen.buildDeleteAllMessage(type), 12);

			confirmDeleteAll.setOnDismissListener(new DeleteAllDismissListener(this));
			confirmDeleteAll.show();
			break;

		default:
			break;
		}

	}// method

}// class
