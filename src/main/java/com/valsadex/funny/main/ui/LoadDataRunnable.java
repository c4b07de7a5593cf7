/*
 * Background startup loader for the camera activity. It records whether exactly one back and one
 * front camera exist, builds the effect thumbnail name list, prepares filter and effect files on
 * disk, and reloads favorites from two SQLite tables. Image favorites go to
 * ImageSelectionState.imageList, while filter rows fill the activity's filterTypeNames and
 * favoriteNames, which are merged into a new type list and handed to the adapter on the UI thread.
 * One-time work is gated by default shared preference flags that are cleared after it runs. Most
 * steps swallow exceptions so later steps still run.
 */
package com.valsadex.funny.main.ui;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;
import android.preference.PreferenceManager;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.valsadex.funny.main.db.FilterDbHelper;
import com.valsadex.funny.main.device.CameraSupport;
import com.valsadex.funny.main.filter.helper.FilterType;
import com.valsadex.funny.main.openglfilter.effect.EffectInstaller;
import com.valsadex.funny.main.openglfilter.effect.EffectPaths;
import com.valsadex.funny.main.util.StartupTasks;
import com.valsadex.funny.singleselector.ImageSelectionState;
import com.valsadex.funny.singleselector.database.ImageDbHelper;
import com.valsadex.funny.singleselector.entry.Image;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

final class LoadDataRunnable implements Runnable {
    final FunnyCameraActivity outer;

    LoadDataRunnable(FunnyCameraActivity activity) {
        outer = activity;
    }

    @Override
    public final void run() {
        // Priority 10 is THREAD_PRIORITY_BACKGROUND, keeping this work below the UI thread.
        Process.setThreadPriority(10);
        FunnyCameraActivity activity = outer;
        int backCameraCount = CameraSupport.getBackCameraCount();
        boolean hasBoth;
        // True only for exactly one back and one front camera; two back cameras and one front give
        // false.
        if (backCameraCount == 1 && CameraSupport.getFrontCameraCount() == 1) hasBoth = true;
        else hasBoth = false;
        activity.hasBackAndFront = hasBoth;

        try {
            // The list starts with a "delete" entry, followed by one name per entry in the online
            // effect directory; any exception while listing jumps to the catch, which rebuilds a
            // default list.
            outer.thumbList.clear();
            outer.thumbList.add("delete");
            String effectDirPath = EffectPaths.resolveOnlineEffectDir();
            File effectDir = new File(effectDirPath);
            boolean exists = effectDir.exists();
            if (exists && effectDir.isDirectory()) {
                File[] files = effectDir.listFiles();
                int fileCount = files.length;
                if (fileCount > 0) {
                    for (int index = 0; index < files.length; ++index) {
                        String name = files[index].getName();
                        outer.thumbList.add(name);
                    }
                }
            }

            // pad the list to at least 20 entries
            if (outer.thumbList.size() < 20) {
                // For example, "delete" plus 5 effects gives size 6, so 14 "null" placeholders are
                // added to reach 20; lists already at 20 or more are left as they are.
                int missing = 20 - outer.thumbList.size();

                for (int index = 0; index < missing; ++index) {
                    outer.thumbList.add("null");
                }
            }
        } catch (Exception e) {
            // The fallback is "delete" followed by 20 placeholders, 21 entries in all, one more
            // than the padded list of an empty directory.
            try {
                outer.thumbList.clear();
                outer.thumbList.add("delete");

                for (int index = 0; index < 20; ++index) {
                    outer.thumbList.add("null");
                }
            } catch (Exception ignored) {
            }
        }

        // Effect and filter data are initialized through static activity helpers before storage
        // and cache setup.
        FunnyCameraActivity.initEffectList();
        FunnyCameraActivity.loadFilterData(outer);
        StartupTasks.initStorage(outer);
        StartupTasks.initCache(outer);
        File filesDir = outer.getFilesDir();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(outer);
        boolean firstUpdate = prefs.getBoolean("first_update_filter_thumbs", true);
        // On the first run only, old thumbnails under filesDir/thumbs and the local, online and
        // sticker effect directories are deleted; the flag is then cleared so later launches skip
        // this.
        if (firstUpdate) {
            File thumbsDir = new File(filesDir, "thumbs");
            boolean thumbsExist = thumbsDir.exists();
            if (thumbsExist && thumbsDir.isDirectory()) {
                String thumbsPath = thumbsDir.getAbsolutePath();
                EffectInstaller.deleteRecursively(thumbsPath);
            }

            EffectInstaller.deleteRecursively(EffectPaths.localEffectDir);
            EffectInstaller.deleteRecursively(EffectPaths.onlineEffectDir);
            EffectInstaller.deleteRecursively(EffectPaths.stickerDir);
            SharedPreferences updatePrefs = PreferenceManager.getDefaultSharedPreferences(outer);
            SharedPreferences.Editor editor = updatePrefs.edit();
            editor.putBoolean("first_update_filter_thumbs", false);
            editor.apply();
        }

        // The bundled thumbs.zip asset is copied to a temp file and unzipped into filesDir on
        // every run. The temp file is first placed in external files storage, and if any step
        // throws, the whole copy is retried with the temp file in internal storage.
        if (filesDir != null) {
            try {
                File tempFile = new File(outer.getExternalFilesDir(null), "temp");
                InputStream zipStream = outer.getResources().getAssets().open("filter/thumbs/thumbs.zip");
                FileIOUtils.writeFileFromIS(tempFile, zipStream);
                String zipPath = tempFile.getAbsolutePath();
                String destPath = filesDir.getAbsolutePath();
                ZipUtils.unzipFile(zipPath, destPath);
                tempFile.delete();
            } catch (Exception e) {
                try {
                    File tempFile = new File(outer.getFilesDir(), "temp");
                    InputStream zipStream = outer.getResources().getAssets().open("filter/thumbs/thumbs.zip");
                    FileIOUtils.writeFileFromIS(tempFile, zipStream);
                    String zipPath = tempFile.getAbsolutePath();
                    String destPath = filesDir.getAbsolutePath();
                    ZipUtils.unzipFile(zipPath, destPath);
                    tempFile.delete();
                } catch (Exception ignored) {
                }
            }
        }

        // Built-in effects are installed while need_to_refresh_local_effect is true (the default);
        // the flag is cleared only after installBuiltinEffects returns, so a throw leaves it set
        // for the next launch.
        try {
            SharedPreferences effectPrefs = PreferenceManager.getDefaultSharedPreferences(outer);
            boolean needRefresh = effectPrefs.getBoolean("need_to_refresh_local_effect", true);
            if (needRefresh) {
                EffectInstaller.installBuiltinEffects(outer);
                SharedPreferences refreshPrefs = PreferenceManager.getDefaultSharedPreferences(outer);
                SharedPreferences.Editor editor = refreshPrefs.edit();
                editor.putBoolean("need_to_refresh_local_effect", false);
                editor.apply();
            }
        } catch (Exception e) {
        }

        // Rebuilds the shared favorite image list from favorite_table, one Image per row with its
        // path, time and duration; the list is cleared right after the query, so a rerun replaces
        // the list instead of appending to it.
        try {
            ImageDbHelper imageDbHelper = ImageDbHelper.getInstance(outer);
            SQLiteDatabase imageDb = imageDbHelper.getReadableDatabase();
            Cursor cursor = imageDb.query("favorite_table", null, null, null, null, null, null, null);
            ImageSelectionState.imageList.clear();
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Column indexes are looked up by name for each row; getColumnIndexOrThrow
                    // throws when a column is missing, which ends the whole block through the
                    // catch.
                    int pathIndex = cursor.getColumnIndexOrThrow("favorite_path");
                    String path = cursor.getString(pathIndex);
                    int timeIndex = cursor.getColumnIndexOrThrow("favorite_time");
                    long time = cursor.getLong(timeIndex);
                    int durationIndex = cursor.getColumnIndexOrThrow("favorite_duration");
                    long duration = cursor.getLong(durationIndex);
                    Image image = new Image();
                    image.path = path;
                    image.dateAdded = time;
                    image.duration = duration;
                    ImageSelectionState.imageList.add(image);
                }
            }

            cursor.close();
        } catch (Exception e) {
        }

        try {
            FilterDbHelper filterDbHelper = FilterDbHelper.getInstance(outer);
            SQLiteDatabase filterDb = filterDbHelper.getReadableDatabase();
            Cursor cursor = filterDb.query("filter_table", null, null, null, null, null, null, null);
            // Both name lists are cleared and refilled from filter_table, skipping nulls per
            // column, so one row may add to one list, both or neither.
            outer.filterTypeNames.clear();
            outer.favoriteNames.clear();
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int typeIndex = cursor.getColumnIndexOrThrow("filter_type_name");
                    String typeName = cursor.getString(typeIndex);
                    int favoriteIndex = cursor.getColumnIndexOrThrow("filter_favorite_name");
                    String favoriteName = cursor.getString(favoriteIndex);
                    if (typeName != null) outer.filterTypeNames.add(typeName);

                    if (favoriteName != null) outer.favoriteNames.add(favoriteName);
                }
            }

            cursor.close();
            new ArrayList<>().clear();
            // Works on a copy of the adapter's current types so the adapter itself is only changed
            // on the UI thread.
            final List<FilterType> filterTypes = new ArrayList<>(outer.filterAdapter.filterTypes);
            if (outer.filterTypeNames != null) {
                int typeSize = outer.filterTypeNames.size();
                if (typeSize > 0) {
                    // Each stored name is inserted at index 2, so later rows push earlier ones
                    // right: names A then B yield B at 2 and A at 3. valueOf throws for a name
                    // that is not a FilterType constant, and inserting at 2 needs at least two
                    // existing entries; either throw skips the adapter update.
                    for (int index = 0; index < outer.filterTypeNames.size(); ++index) {
                        String typeName = (String) outer.filterTypeNames.get(index);
                        FilterType filterType = FilterType.valueOf(typeName);
                        filterTypes.add(2, filterType);
                    }
                }
            }

            // Adapter changes must be applied and reported on the UI thread.
            outer.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The static adapter favorites are replaced only when stored favorites exist;
                    // with none, its previous names and favoriteCount are kept.
                    if (outer.favoriteNames != null) {
                        int favoriteSize = outer.favoriteNames.size();
                        if (favoriteSize > 0) {
                            CoolFilterAdapter.favoriteNames.clear();
                            for (String name : outer.favoriteNames) {
                                CoolFilterAdapter.favoriteNames.add(name);
                            }

                            CoolFilterAdapter.favoriteCount = CoolFilterAdapter.favoriteNames.size();
                        }
                    }
                    // The new type list is swapped in before notifyDataSetChanged so the adapter
                    // redraws from it.
                    outer.filterAdapter.filterTypes = filterTypes;
                    new NotifyAdapterRunnable(LoadDataRunnable.this).run();
                }
            });
        } catch (Exception e) {
        }

        // The remaining initializers run right after the UI update is posted, without waiting for
        // it.
        StartupTasks.initMaterials(outer);
        StartupTasks.initSettings(outer);
        StartupTasks.initFonts(outer);
        StartupTasks.initStickers(outer);
        StartupTasks.initThemes(outer);
    }
}
