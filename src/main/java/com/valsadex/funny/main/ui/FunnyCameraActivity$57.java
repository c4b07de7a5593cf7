/*
 * Reads the filter table on a background thread and hands the results to the UI thread. The
 * database pass fills the activity's filterTypeNames and favoriteNames, which are then copied and
 * parsed into local lists. Only those local lists are read by the UI step, which updates the
 * shared CoolFilterAdapter favourites and the adapter's filterTypes.
 */
package com.valsadex.funny.main.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.valsadex.funny.main.db.FilterDbHelper;
import com.valsadex.funny.main.filter.helper.FilterType;

import java.util.ArrayList;
import java.util.List;

/**
 * 子线程读取收藏的滤镜
 *
 */
final class FunnyCameraActivity$57 implements Runnable {
    final FunnyCameraActivity activity;

    FunnyCameraActivity$57(FunnyCameraActivity _this) {
        activity = _this;
    }

    /**
     * Runs off the UI thread. It reloads the favourite and filter-type names from the database and
     * has the UI thread insert those types into the adapter list.
     */
    @Override
    public final void run() {

        try {
            FilterDbHelper helper = FilterDbHelper.getInstance(activity);
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = db.query("filter_table", null, null, null, null, null, null, null);
            String typeOfFilterName;
            String nameOfFavorite;
            // Both activity lists are cleared first, so each run reflects only the current table
            // contents.
            activity.filterTypeNames.clear();
            activity.favoriteNames.clear();
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    typeOfFilterName = cursor.getString(cursor.getColumnIndexOrThrow("filter_type_name"));
                    nameOfFavorite = cursor.getString(cursor.getColumnIndexOrThrow("filter_favorite_name"));
                    // A row can carry either name or both; a null column value is skipped, so the
                    // two lists can differ in length.
                    if (typeOfFilterName != null) {
                        activity.filterTypeNames.add(typeOfFilterName);
                    }
                    if (nameOfFavorite != null) {
                        activity.favoriteNames.add(nameOfFavorite);
                    }
                }
            }
            cursor.close();
            final List<FilterType> getIndexList = new ArrayList<>();
            getIndexList.clear();
            // The UI runnable reads only these local copies, not the activity lists that a later
            // run clears.
            final List<String> loadedFavorites = new ArrayList<>();
            if (activity.favoriteNames != null && activity.favoriteNames.size() > 0) {
                loadedFavorites.addAll(activity.favoriteNames);
            }
            if (activity.filterTypeNames != null && activity.filterTypeNames.size() > 0) {
                for (int i = 0; i < activity.filterTypeNames.size(); i++) {
                    try {
                        // valueOf throws IllegalArgumentException for a name with no matching
                        // FilterType constant; that entry is logged and skipped.
                        getIndexList.add(FilterType.valueOf(activity.filterTypeNames.get(i)));
                    } catch (IllegalArgumentException e) {
                        Log.w("FunnyCameraActivity", "Unknown filter type: " + activity.filterTypeNames.get(i), e);
                    }
                }
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<FilterType> filterTypes = activity.filterAdapter.filterTypes;
                    // Loaded favourites replace the shared static list only when there are some;
                    // with none, the earlier favourites and count stay.
                    if (loadedFavorites.size() > 0) {
                        CoolFilterAdapter.favoriteNames.clear();
                        for (String s : loadedFavorites) {
                            CoolFilterAdapter.favoriteNames.add(s);
                        }
                        CoolFilterAdapter.favoriteCount = CoolFilterAdapter.favoriteNames.size();
                    }
                    for (int i = 0; i < getIndexList.size(); i++) {
                        // Inserting each type at index 2 reverses them: loading A, B, C leaves C,
                        // B, A at positions 2 to 4, after the first two entries, so the list needs
                        // at least two entries.
                        filterTypes.add(2, getIndexList.get(i));
                    }
                    activity.filterAdapter.filterTypes = filterTypes;
                    activity.filterAdapter.notifyDataSetChanged();
                }
            });
        } catch (IllegalArgumentException | SQLiteException e) {
            // A missing column from getColumnIndexOrThrow or a database error ends the load with a
            // log entry and no UI update.
            Log.e("FunnyCameraActivity", "Failed to load filters", e);
        } catch (Exception e) {
            Log.e("FunnyCameraActivity", "Failed to load filters", e);
        }
    }
}
