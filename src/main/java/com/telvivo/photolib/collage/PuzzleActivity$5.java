/*
 * Decodes every selected path into a bitmap and fills the activity's bitmap lists. On Android Q
 * and later decoding goes through MediaStoreUtils; below Q the file is decoded directly and
 * rotated by its EXIF angle. Each success adds one entry to bitmaps and entries made with
 * Bitmap.createBitmap to previewBitmaps and originalBitmaps; a failure lowers pictureCount
 * instead. After each path the bitmap count is compared with pictureCount, and a match sends the
 * load-finished local broadcast.
 */
package com.telvivo.photolib.collage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.check.ExifHelper;
import com.base.common.check.MediaStoreUtils;

final class PuzzleActivity$5
        implements Runnable {

    final PuzzleActivity activity;

    PuzzleActivity$5(PuzzleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Bitmap bmbitMap;
        for (String s : activity.selectedPaths) {
            // The version check is repeated per path; the branch ends with continue, so only one
            // decoding route runs for each path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                bmbitMap = MediaStoreUtils.decodeBitmap(activity, s);
                if (activity.bitmaps != null && bmbitMap != null) {
                    activity.bitmaps.add(bmbitMap);
                    // A single selection fills two preview and two original slots: with one path,
                    // bitmaps holds 1 entry while previewBitmaps and originalBitmaps hold 2 each.
                    if (activity.selectedPaths.size() == 1) {
                        activity.previewBitmaps.add(Bitmap.createBitmap(bmbitMap));
                        activity.previewBitmaps.add(Bitmap.createBitmap(bmbitMap));
                        activity.originalBitmaps.add(Bitmap.createBitmap(bmbitMap));
                        activity.originalBitmaps.add(Bitmap.createBitmap(bmbitMap));
                    } else {
                        activity.previewBitmaps.add(Bitmap.createBitmap(bmbitMap));
                        activity.originalBitmaps.add(Bitmap.createBitmap(bmbitMap));
                    }
                } else if (bmbitMap == null) {
                    activity.pictureCount--;
                }
                // Within this loop bitmaps only grows, so the broadcast fires at most once per
                // run. A failed decode lowers pictureCount by one, so the broadcast still fires
                // once the remaining bitmaps are loaded.
                if (activity.bitmaps.size() == activity.pictureCount) {
                    Intent intent = new Intent("receiver_load_bitmap_finished");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
                continue;
            }
            bmbitMap = BitmapFactory.decodeFile(s);
            // The EXIF rotation angle is read from the file and applied, so the bitmap stored
            // below is already upright.
            int angle = ExifHelper.getRotation(activity, s);
            bmbitMap = ExifHelper.rotateBitmap(angle, bmbitMap);
            if (activity.bitmaps != null && bmbitMap != null) {
                activity.bitmaps.add(bmbitMap);
                if (activity.selectedPaths.size() == 1) {
                    activity.previewBitmaps.add(Bitmap.createBitmap(bmbitMap));
                    activity.previewBitmaps.add(Bitmap.createBitmap(bmbitMap));
                    activity.originalBitmaps.add(Bitmap.createBitmap(bmbitMap));
                    activity.originalBitmaps.add(Bitmap.createBitmap(bmbitMap));
                } else {
                    activity.previewBitmaps.add(Bitmap.createBitmap(bmbitMap));
                    activity.originalBitmaps.add(Bitmap.createBitmap(bmbitMap));
                }
            } else if (bmbitMap == null) {
                activity.pictureCount--;
            }
            // Example: 3 paths with the second failing; pictureCount drops to 2 and the broadcast
            // fires after the third path makes the list size 2.
            if (activity.bitmaps.size() == activity.pictureCount) {
                Intent intent = new Intent("receiver_load_bitmap_finished");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        }
    }
}
