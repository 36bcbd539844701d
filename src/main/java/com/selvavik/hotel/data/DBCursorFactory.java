/*
 * Returns a plain SQLiteCursor for every query a database opened with this factory runs.
 */
package com.selvavik.hotel.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

/**
 * Makes the plain SQLite cursors, for opening the database directly.
 */
public class DBCursorFactory implements SQLiteDatabase.CursorFactory {

    @Override
    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable,
            SQLiteQuery query) {
        // Only the driver, edit table and compiled query reach the cursor; db is not used.
        return new SQLiteCursor(masterQuery, editTable, query);
    }
}
