/*
 * Opens the SQLite database filter.db at schema version 1. When the database is first created, it
 * makes one table, filter_table, with an autoincrement id and two text columns for a filter type
 * name and a favourite name.
 */
package com.valsadex.funny.main.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The camera's filter database: one table, filter_table, of moved filter types and favourites. */
public final class FilterDbHelper extends SQLiteOpenHelper {
    private FilterDbHelper(Context context) {
        super(context, "filter.db", null, 1);
    }

    public static FilterDbHelper getInstance(Context context) {
        // Uses the application context, so the helper keeps no activity alive; each call builds a
        // new helper.
        return new FilterDbHelper(context.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE filter_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, filter_type_name TEXT, filter_favorite_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
