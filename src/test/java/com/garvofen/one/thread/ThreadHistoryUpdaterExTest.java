/*
 * Test of the history update: ScreenHistory's update button runs ThreadHistoryUpdaterEx against
 * the stand-in server of stubs/ (started on the port of misc_server_address_history_update). Items
 * the server knows get their title, brand and image; an item it doesn't know stays as it was.
 */
package com.garvofen.one.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.garvofen.att.codescanner.R;
import com.garvofen.one.asynctaskmanager.ApplicationSyncTaskInstance;
import com.garvofen.one.screen.ScreenHistory;
import com.garvofen.server.StandInServer;
import com.garvofen.switcher.ApplicationDataHolder;
import com.ralvenia.sdk.premium.database.DatabaseUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThreadHistoryUpdaterExTest {

    @Test
    public void updateStoresWhatTheServerKnows() throws Exception {
        ApplicationDataHolder.Instance_2().shutdown();
        ApplicationDataHolder.Instance_2().initialize(RuntimeEnvironment.getApplication(), 100);
        DatabaseUtils db = ApplicationDataHolder.Instance_2().getDatabaseUtils();
        // as ApplicationParserCallback.onIndirectWebTag stores a product and an indirect web code
        db.insertOrUpdateItem("selected", "5012345678900", item("1D", "Product", "5012345678900", "1d", "type_1d"));
        db.insertOrUpdateItem("selected", "5499999999999999", item("URL-INDI", "Web", "5499999999999999", "qr", "type_web"));
        // a web address under the short-URL prefix whose path is no short id is sent as it is
        db.insertOrUpdateItem("selected", "http://short1.example/a-b", item("URL", "Short", "http://short1.example/a-b", "qr", "type_web"));

        String address = RuntimeEnvironment.getApplication().getString(R.string.misc_server_address_history_update);
        StandInServer server = new StandInServer(Uri.parse(address).getPort(), new File(StandInServer.DEFAULT_DATA)).start();
        try {
            ScreenHistory screen = Robolectric.buildActivity(ScreenHistory.class).setup().windowFocusChanged(true).get();
            screen.findViewById(R.id.screen_history_menu_update_button).performClick();
            ApplicationSyncTaskInstance app = (ApplicationSyncTaskInstance) screen.getApplication();
            for (int wait = 0; wait < 200 && !app.getAsyncTaskManager().getRunningTasks(screen).isEmpty(); wait++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(app.getAsyncTaskManager().getRunningTasks(screen).isEmpty());
        } finally {
            server.stop();
        }

        Cursor known = db.getItemsByThumb("1D");
        assertEquals("Spring water 1.5 l", known.getString(known.getColumnIndex("product_title")));
        assertEquals("Fontaine Claire", known.getString(known.getColumnIndex("brand")));
        String icon = known.getString(known.getColumnIndex("icon"));
        assertTrue(icon, icon.endsWith("5012345678900.png"));
        assertEquals(128, db.load_StoredImage(RuntimeEnvironment.getApplication(), icon).getWidth());
        Cursor unknown = db.getItemsByThumb("URL-INDI");
        assertEquals("Web", unknown.getString(unknown.getColumnIndex("product_title")));
        assertEquals("", unknown.getString(unknown.getColumnIndex("brand")));
        assertEquals("type_web", unknown.getString(unknown.getColumnIndex("icon")));
        assertEquals(3, db.getInviewedItemsCount());
    }

    private static ContentValues item(String thumb, String title, String code, String type, String icon) {
        ContentValues values = new ContentValues();
        values.put("thumb_url", thumb);
        values.put("product_title", title);
        values.put("date", "2024/01/02");
        values.put("hour", "10:00:00");
        values.put("selected", code);
        values.put("starred", "false");
        values.put("type", type);
        values.put("user_edited", "false");
        values.put("brand", "");
        values.put("icon", icon);
        values.put("viewed", "false");
        return values;
    }
}
