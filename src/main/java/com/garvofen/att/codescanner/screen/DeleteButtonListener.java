/*
 * Dispatches the delete screen's buttons: delete asks to confirm removing the selected items,
 * delete-all asks to confirm clearing the current history type, and done closes the screen. Each
 * confirmation is a LayoutDialog whose dismiss listener acts on the user's answer.
 */
package com.garvofen.att.codescanner.screen;

import android.preference.PreferenceManager;
import android.view.View;

import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.dialog.LayoutDialog;

import java.util.List;

final class DeleteButtonListener implements View.OnClickListener
{

    @Override
    public final void onClick(View view)
    {
        switch(view.getId())
        {
        case R.id.screen_history_delete_body_delete_button:
        {
            String message;
            // One selected item uses a fixed singular message; beyond that the wording depends on
            // whether the saved "type" preference, which defaults to empty, is STARRED.
            if(ScreenHistoryDelete.selectedCount == 1)
            {
                message = screen.resources.getString(R.string.dialog_delete_one_item_confirmation);
            } else
            if(!PreferenceManager.getDefaultSharedPreferences(screen.activity.getApplicationContext()).getString("type", "").equals("STARRED"))
            {
                // Counts how many of the selected items are also in the adapter's starred set.
                int count = 0;
                for(String id : (List<String>)screen.selectedIds)
                {
                    if(screen.adapter.getStarredIds().contains(id))
                        count++;
                }
                // For example, 3 selected with 2 starred gives the 3-item plural message, a space
                // and the 2-item including phrase; with none starred it ends in a question mark.
                String suffix = count > 0
                        ? " " + screen.resources.getQuantityString(R.plurals.dialog_delete_items_including, count, Integer.valueOf(count))
                        : "?";
                message = new StringBuilder(String.valueOf(screen.resources.getQuantityString(R.plurals.dialog_delete_many_item_confirmation,
                        ScreenHistoryDelete.selectedCount, Integer.valueOf(ScreenHistoryDelete.selectedCount)))).append(suffix).toString();
            } else
            {
                // When the preference is STARRED the message is the fixed text, the count between
                // spaces and the plural item word, with no starred tally.
                message = new StringBuilder(String.valueOf(screen.resources.getString(R.string.dialog_delete_many_item_confirmation)))
                        .append(" ").append(ScreenHistoryDelete.selectedCount).append(" ")
                        .append(screen.resources.getQuantityString(R.plurals.dialog_delete_items, ScreenHistoryDelete.selectedCount,
                        Integer.valueOf(ScreenHistoryDelete.selectedCount))).toString();
            }
            LayoutDialog layoutdialog1 = new LayoutDialog(screen.activity);
            // The layout, title and message are passed with code 11, and DeleteDismissListener
            // deletes afterwards only if the dialog was confirmed.
            layoutdialog1.setup(R.layout.dialog_delete, -1, screen.resources.getString(R.string.dialog_delete_title), message, 11);
            layoutdialog1.setOnDismissListener(new DeleteDismissListener(this));
            layoutdialog1.show();
            break;
        }

        case R.id.screen_history_delete_body_delete_all_button:
        {
            LayoutDialog layoutdialog = new LayoutDialog(screen.activity);
            String title = screen.resources.getString(R.string.dialog_delete_title);
            ScreenHistoryDelete screenhistorydelete = screen;
            String type = screen.historyType;
            screen.selectedIds.size();
            // The delete-all message comes from access$100 for the current history type, and
            // DeleteAllDismissListener handles the outcome.
            layoutdialog.setup(R.layout.dialog_delete, -1, title, ScreenHistoryDelete.access$100(screenhistorydelete, type), 12);
            layoutdialog.setOnDismissListener(new DeleteAllDismissListener(this));
            layoutdialog.show();
            break;
        }

        case R.id.screen_history_body_done_button:
            screen.finish();
            break;

        default:
            break;
        }
    }

    final ScreenHistoryDelete screen;

    DeleteButtonListener(ScreenHistoryDelete screenhistorydelete)
    {
        screen = screenhistorydelete;
    }
}
