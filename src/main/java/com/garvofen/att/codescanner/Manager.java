/*
 * Caches one DatabaseHandler, built lazily from the application context. DatabaseHandler.close
 * calls setBaseNull, so the next request builds a fresh handler.
 */
package com.garvofen.att.codescanner;

import android.content.Context;

public class Manager
{
    private static DatabaseHandler dataBaseHandler;

    public static DatabaseHandler getDataBaseHandler(Context context)
    {
        if (dataBaseHandler == null)
            dataBaseHandler = new DatabaseHandler(context.getApplicationContext());

        return (dataBaseHandler);
    }
    
    public static void setBaseNull()
    {
        dataBaseHandler = null;
    }

}
