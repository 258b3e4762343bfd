/*
 * The database handler's shared database: a cursor from one read stays readable while the handler
 * goes on with other calls.
 */
package com.garvofen.att.codescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    @Test
    public void openCursorSurvivesAnInsertAndAnIntegrityCheck() {
        DatabaseHandler database = new DatabaseHandler(RuntimeEnvironment.getApplication());
        Cursor parameters = database.readParameters();
        ContentValues item = new ContentValues();
        item.put(DatabaseHandler.Item.PRODUCT_TITLE, "Tea");
        long id = database.insert(item, "item");
        assertTrue(database.checkIntegrity(String.valueOf(id)));
        assertEquals(1, parameters.getCount());
        parameters.close();
        database.close();
    }
}
