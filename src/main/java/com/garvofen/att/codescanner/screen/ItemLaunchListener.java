/*
 * Starts the stored intent on click, adding the item id as a decimal string and the item name as
 * extras.
 */
package com.garvofen.att.codescanner.screen;

import android.content.Intent;
import android.view.View;

final class ItemLaunchListener implements View.OnClickListener
{

    @Override
    public final void onClick(View view)
    {
        // The flag and extras are set on the same intent at each click, so repeated clicks
        // overwrite identical values.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("itemId", (new StringBuilder()).append(itemId).toString());
        intent.putExtra("name", itemName);
        holder.activity.startActivity(intent);
    }

    final HistoryCursorAdapter2 holder;
    private final Intent intent;
    private final int itemId;
    private final String itemName;

    ItemLaunchListener(HistoryCursorAdapter2 holder, Intent launchIntent, int id, String name)
    {
        this.holder = holder;
        intent = launchIntent;
        itemId = id;
        itemName = name;
    }
}
