/*
 * Runs SQLite reads and writes through one DatabaseHelper, which is kept in a static field and
 * shared by every instance. Each public method locks on the instance and gets its handle from
 * getReadableDatabase or getWritableDatabase. Each of those closes the other kind of handle first,
 * so moving between reads and writes reopens a connection. The history and item tables are joined
 * on item_id = item._id.
 */
package com.garvofen.att.codescanner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

public final class DatabaseAccess {

    /**
     * The helper is built from the first constructor's context and reused by later instances,
     * which ignore their own context.
     */
    private static DatabaseHelper databaseHelper = null;
    /**
     * After either getter returns, at most one of these two handles is non-null.
     */
    private SQLiteDatabase m_db_write = null;
    private SQLiteDatabase m_db_read = null;

    public DatabaseAccess(Context context) {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(context);
        }
    }

    public static void release() {

    }

    // Only one of the read and write handles is kept open at a time.
    private SQLiteDatabase getReadableDatabase() {
        // The lock is reentrant, so the public methods can call this getter while they already
        // hold it.
        synchronized (this) {
            if (m_db_write != null) {
                m_db_write.close();
                m_db_write = null;
            }
            if (m_db_read == null) {
                m_db_read = databaseHelper.getReadableDatabase();
            }
            return m_db_read;
        }
    }

    private SQLiteDatabase getWritableDatabase() {
        synchronized (this) {
            if (m_db_read != null) {
                m_db_read.close();
                m_db_read = null;
            }
            if (m_db_write == null) {
                m_db_write = databaseHelper.getWritableDatabase();
            }
            return m_db_write;
        }
    }

    public final long insert2(ContentValues values, String table) {
        synchronized (this) {
            // Returns the new row ID, or -1 if SQLite reports an error; the empty string is passed
            // as the null-column hack.
            return getWritableDatabase().insert(table, "", values);
        }
    }

    public final boolean deleteTable(String table) {
        synchronized (this) {
            // A null where clause removes every row but keeps the table, and the result is true
            // whatever the count.
            getWritableDatabase().delete(table, null, null);
            return true;
        }
    }

    public final boolean deleteWhere(String value, String column, String table) {
        synchronized (this) {
            // The value is inserted verbatim: column "_id" with value "5" gives "_id = 5", so text
            // values must arrive already quoted.
            String where = new StringBuilder(String.valueOf(column)).append(" = ").append(value).toString();
            int nbDel = getWritableDatabase().delete(table, where, null);
            // Returns true when one or more rows were deleted.
            if (nbDel == 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    public final boolean updateWhere(String value, String column, String whereValue, String whereColumn, String table) {

        synchronized (this) {
            String whereClause = new StringBuilder(String.valueOf(whereColumn)).append(" = ").append(whereValue).toString();

            ContentValues newValue = new ContentValues();
            newValue.put(column, value);

            int nbUpdate = getWritableDatabase().update(table, newValue, whereClause, null);

            // Only exactly one changed row counts as success; zero or several matches both return
            // false, even though a multi-row update has already been applied.
            if (nbUpdate != 1) {
                return false;
            } else {
                return true;
            }
        }
    }

    public final Cursor getHistory() {

        synchronized (this) {
            // The null column array selects every column; rows are ordered newest date first, and
            // hour breaks ties.
            String sqlHistory = SQLiteQueryBuilder.buildQueryString(false, new StringBuilder("history,").append("item").toString(), (String[]) null, new StringBuilder("item_id = item._id").toString(), null, null, "date DESC, hour DESC", null);
            return getReadableDatabase().rawQuery(sqlHistory, null);
        }
    }

    /**
     * Runs caller-supplied SQL on the read handle with no bound arguments.
     */
    public final Cursor rawQuery2(String sql) {
        synchronized (this) {
            return getReadableDatabase().rawQuery(sql, null);
        }
    }

    public final Cursor getParameters() {

        synchronized (this) {
            return getReadableDatabase().rawQuery(new StringBuilder("SELECT * FROM ").append("parameters").toString(), null);
        }
    }

    public final Cursor getProductTitleById(String id) {
        synchronized (this) {
            // The id is bound to the placeholder, and one product_title row comes back for each
            // history entry that references that item.
            String sql = SQLiteQueryBuilder.buildQueryString(false, new StringBuilder("history,").append("item").toString(), new String[]{"product_title"}, "item_id = item._id AND item._id = ?", null, null, null, null);
            return getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(id)});
        }

    }

    public final Cursor getProfile() {

        synchronized (this) {
            return getReadableDatabase().rawQuery(new StringBuilder("SELECT * FROM ").append("profile").toString(), null);
        }
    }

    public final Cursor getHistoryBySelected(String selected) {

        synchronized (this) {
            // Uses the same join and ordering as getHistory, filtered by item.selected as a bound
            // argument.
            String sqlHistory = SQLiteQueryBuilder.buildQueryString(false, new StringBuilder("history,").append("item").toString(), null, "item_id = item._id AND item.selected = ?", null, null, "date DESC, hour DESC", null);
            return getReadableDatabase().rawQuery(sqlHistory, new String[]{String.valueOf(selected)});
        }

    }
}
