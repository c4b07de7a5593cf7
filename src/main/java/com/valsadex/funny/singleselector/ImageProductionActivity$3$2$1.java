/*
 * Deletes the current selection on a worker thread for API 29 and lower, then posts a continuation
 * holding the selection list back to the UI thread. MediaStoreUtils.isImageFile sends each item
 * down one of two near-identical branches: one works against the video media table and the other
 * against the image table. Both branches read and change shared state: the adapter's
 * selectedImages, the default shared preferences and the static ImageSelectionState.imageList,
 * which the UI thread also uses.
 */
package com.valsadex.funny.singleselector;

import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.base.common.check.MediaStoreUtils;
import com.valsadex.funny.singleselector.entry.Image;
import com.valsadex.funny.singleselector.ImageSelectionState;

import java.io.File;
import java.util.ArrayList;

/**
 * Background job behind the delete confirmation up to API 29. For each selected item it removes
 * the media store row, the file, any preference keyed by its path and its entry in the shared
 * image list. It then hands the selection to the UI thread.
 */
final class ImageProductionActivity$3$2$1
        implements Runnable {
    /**
     * Click listener that started this job; the activity is reached through its own parent as
     * parent.parent.activity.
     */
    final ImageProductionActivity$3$2 parent;

    ImageProductionActivity$3$2$1(ImageProductionActivity$3$2 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // Any Exception ends the job, but the UI-thread step still runs; an Error ends the job
        // silently and the UI-thread step at the end is then skipped.
        try {
            // The adapter's own list is used and the same object goes to the UI-thread step, so
            // that step sees its contents as they are after the loop.
            ArrayList<Image> localArrayList1 = parent.parent.activity.imageAdapter.selectedImages;
            if ((localArrayList1 != null) && (localArrayList1.size() > 0)) {
                int i = localArrayList1.size();
                // The size is read once, so the loop expects the selection not to change while the
                // worker runs. An item whose file no longer exists is skipped, and its preferences
                // and shared-list entries are left alone.
                for (int j = 0; j < i; j++) {
                    String str = localArrayList1.get(j).path;
                    // Any path not recognised as an image is treated as a video. Unlike the image
                    // branch below, this branch has no try of its own, so a failure here ends the
                    // whole loop and falls to the outer catch.
                    if (!MediaStoreUtils.isImageFile(str)) {
                        File localFile = new File(str);
                        if (localFile.exists()) {
                            String[] projection = {"_id", "_data"};
                            Cursor localCursor = parent.parent.activity.getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                            // Remove the matching media store entry before deleting the file itself
                            if (localCursor != null) {
                                try {
                                    while (localCursor.moveToNext()) {
                                        // The stored path must exactly equal getPath of a File
                                        // built from the selected path; a row stored under another
                                        // spelling of the same path is not found, and no row is
                                        // deleted.
                                        if (localCursor.getString(localCursor.getColumnIndexOrThrow("_data")).equals(localFile.getPath())) {
                                            String str2 = localCursor.getString(localCursor.getColumnIndexOrThrow("_id"));
                                            parent.parent.activity.getApplicationContext().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id=" + str2, null);
                                            // Only the first matching row is deleted.
                                            break;
                                        }
                                    }
                                } finally {
                                    localCursor.close();
                                }
                            }
                            // The file is deleted whether or not a row matched, and the boolean
                            // result is ignored.
                            localFile.delete();
                            // The scanner is created only for what its constructor does with the
                            // deleted path; no reference is kept.
                            new MediaStoreUtils.MediaScanner(parent.parent.activity.getApplicationContext(), localFile.getPath());
                            // Only a preference stored as a string with the full path as its key
                            // is removed.
                            if (PreferenceManager.getDefaultSharedPreferences(parent.parent.activity).getString(str, null) != null) {
                                PreferenceManager.getDefaultSharedPreferences(parent.parent.activity).edit().remove(str).apply();
                            }
                            try {
                                if (ImageSelectionState.imageList.size() > 0) {
                                    int m = ImageSelectionState.imageList.size();
                                    // Walking from the last index down keeps the indices still to
                                    // be checked valid after each removal, so every entry with
                                    // this path goes, duplicates included. With A, B, A, index 2
                                    // is removed, then index 0.
                                    for (int n = m - 1; n >= 0; n--) {
                                        if (ImageSelectionState.imageList.get(n).path.equals(str)) {
                                            ImageSelectionState.imageList.remove(n);
                                        }
                                    }
                                }
                            } catch (Exception localException2) {
                            }
                        }
                    } else {
                        // Here a failure skips only the rest of this item; the loop goes on with
                        // the next one.
                        try {
                            File localFile = new File(str);
                            if (localFile.exists()) {
                                String[] projection = {"_id", "_data"};
                                Cursor localCursor = parent.parent.activity.getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                                if (localCursor != null) {
                                    try {
                                        while (localCursor.moveToNext()) {
                                            if (localCursor.getString(localCursor.getColumnIndexOrThrow("_data")).equals(localFile.getPath())) {
                                                String str3 = localCursor.getString(localCursor.getColumnIndexOrThrow("_id"));
                                                parent.parent.activity.getApplicationContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=" + str3, null);
                                                break;
                                            }
                                        }
                                    } finally {
                                        localCursor.close();
                                    }
                                }
                                localFile.delete();
                                if (localFile.exists()) {
                                }
                                new MediaStoreUtils.MediaScanner(parent.parent.activity.getApplicationContext(), localFile.getPath());
                                if (PreferenceManager.getDefaultSharedPreferences(parent.parent.activity).getString(str, null) != null) {
                                    PreferenceManager.getDefaultSharedPreferences(parent.parent.activity).edit().remove(str).apply();
                                }
                                if (ImageSelectionState.imageList.size() > 0) {
                                    int m = ImageSelectionState.imageList.size();
                                    for (int n = m - 1; n >= 0; n--) {
                                        if (ImageSelectionState.imageList.get(n).path.equals(str)) {
                                            ImageSelectionState.imageList.remove(n);
                                        }
                                    }
                                }
                            }
                        } catch (Exception localException3) {
                        }
                    }
                }
            }
            // Runs after the loop on the normal path; the handler gets this job and the selection
            // list.
            parent.parent.activity.runOnUiThread(new ImageProductionActivity$3$2$1$1(this, localArrayList1));
        } catch (Exception localException5) {
            // Reached only when the loop threw. The selection is read again from the adapter, so
            // partly processed items still go to the UI-thread step.
            parent.parent.activity.runOnUiThread(new ImageProductionActivity$3$2$1$1(this, parent.parent.activity.imageAdapter.selectedImages));
        } catch (Error localError) {
        }
    }
}
