/*
 * Toggles an item's starred flag on click: records the new state in the adapter's map, writes the
 * checkbox state to the database, then refreshes the history screen.
 */
package com.garvofen.att.codescanner.screen;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import com.garvofen.att.codescanner.DatabaseAccess;

final class StarToggleListener implements View.OnClickListener
{

    @Override
    public final void onClick(View view)
    {
        // A recorded state is flipped; otherwise the inverse of the row's original starred text is
        // stored, so "true" gives false and anything else gives true.
        if(holder.checkedStates.containsKey(Integer.valueOf(itemId)))
            holder.checkedStates.put(Integer.valueOf(itemId), Boolean.valueOf(!((Boolean)holder.checkedStates.get(Integer.valueOf(itemId))).booleanValue()));
        else
            holder.checkedStates.put(Integer.valueOf(itemId), Boolean.valueOf(!starredValue.equals("true")));
        // Passes the checkbox's checked value as "true" or "false", with "starred", the item id,
        // "_id" and "item".
        database.updateWhere(String.valueOf(checkbox.isChecked()), "starred", (new StringBuilder()).append(itemId).toString(), "_id", "item");
        // The starred view reloads via refreshHistory; other views call access$400 instead.
        if(PreferenceManager.getDefaultSharedPreferences(holder.activity.getApplicationContext()).getString("type", "").equals("STARRED"))
            ((ScreenHistory)holder.activity).refreshHistory();
        else
            ScreenHistory.access$400((ScreenHistory)holder.activity);
    }

    final HistoryCursorAdapter2 holder;
    private final int itemId;
    private final String starredValue;
    private final DatabaseAccess database;
    private final CheckBox checkbox;

    StarToggleListener(HistoryCursorAdapter2 holder, int id, String starred, DatabaseAccess databaseaccess, CheckBox starCheckbox)
    {
        this.holder = holder;
        itemId = id;
        starredValue = starred;
        database = databaseaccess;
        checkbox = starCheckbox;
    }
}
