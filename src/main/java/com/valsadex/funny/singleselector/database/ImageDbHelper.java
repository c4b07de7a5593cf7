/*
 * Opens favorite.db at schema version 1 through one process-wide helper, and creates
 * favorite_table when the database is first made.
 */
package com.valsadex.funny.singleselector.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The favourites database: favorite_table holds one row per item in "My Favorites".
 */
public final class ImageDbHelper extends SQLiteOpenHelper {
    private static ImageDbHelper instance;

    private ImageDbHelper(Context context) {
        super(context, "favorite.db", null, 1);
    }

    public static synchronized ImageDbHelper getInstance(Context context) {
        // Synchronized lazy creation on the application context, so concurrent callers share one
        // helper and no activity is kept alive by it.
        if (instance == null) {
            instance = new ImageDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favorite_table (favorite_path TEXT, favorite_time INTEGER, favorite_duration INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
