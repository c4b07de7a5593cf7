/*
 * Debounced favorite click handler that works on the static, shared ImageSelectionState.imageList.
 * It reads the path at pageState.currentPage from imagePaths, scans the MediaStore video or image
 * table for that path's metadata, then updates the list, favoriteIcon and isFavorite to match. Any
 * exception in the body is swallowed. A removal returns before the final lastClickTime stamp,
 * while an add or an out-of-range page reaches it.
 */
package com.valsadex.funny.singleselector;

import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.base.common.check.MediaStoreUtils;
import com.base.common.toast.ToastUtils;
import com.valsadex.funny.R;
import com.valsadex.funny.singleselector.entry.Image;
import com.valsadex.funny.singleselector.ImageSelectionState;

import java.io.File;

/**
 * Toggles the current page in ImageSelectionState.imageList by path: removes it if present,
 * otherwise adds it with its MediaStore date and duration.
 */
final class ShowProductionImageActivity$7
        implements View.OnClickListener {

    /**
     * Owning activity; this handler writes its currentPath, isFavorite and favoriteIcon.
     */
    final ShowProductionImageActivity activity;

    ShowProductionImageActivity$7(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (System.currentTimeMillis() - activity.lastClickTime > 500L) {
            try {

                Image image = new Image();
                // Out-of-range positions, such as -1, or 5 when imagePaths has 5 entries, skip all
                // work but still reach the lastClickTime stamp.
                int position = activity.pageState.currentPage;
                if (position >= 0 && position < activity.imagePaths.size()) {
                    // currentPath is stored on the activity, so it keeps the last toggled path
                    // after this call returns.
                    activity.currentPath = activity.imagePaths.get(position);
                    image.path = activity.currentPath;


                    // Any path that MediaStoreUtils does not classify as an image is looked up in
                    // the video table, so it also gets a duration.
                    if (!MediaStoreUtils.isImageFile(activity.currentPath)) {
                        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED};
                        // The query has no selection, so it returns every external video row and
                        // the path is matched in Java below; a null cursor leaves dateAdded and
                        // duration at 0.
                        Cursor cursor = activity.getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                        long dateAdded = 0L;
                        long duration = 0L;

                        File file = new File(activity.currentPath);

                        if (cursor != null) {
                            try {
                            // Every row is scanned without a break, so when several rows carry
                            // this path, the last one's values win; a null DATA value makes equals
                            // throw, and the outer catch ends the toggle.
                            while (cursor.moveToNext()) {
                                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                if (data.equals(file.getPath())) {
                                    dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
                                    duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                }
                            }
                            } finally {
                            // The finally block releases the cursor even if getColumnIndexOrThrow
                            // throws while scanning.
                            cursor.close();
                            }

                        }


                        // An empty list skips the search and adds the entry directly; both
                        // branches store the same fields.
                        if (ImageSelectionState.imageList.size() > 0) {
                            int size = ImageSelectionState.imageList.size();
                            // size is read once, but the loop returns right after remove(i), so
                            // the shrinking list is never indexed past its end.
                            for (int i = 0; i < size; i++) {
                                if (ImageSelectionState.imageList.get(i).path.equals(activity.currentPath)) {
                                    // Only the first entry with this path is removed; any later
                                    // duplicates stay in the list.
                                    ImageSelectionState.imageList.remove(i);

                                    // The icon follows "use_default_theme", which defaults to
                                    // true, so an unset key gives ic_favorite_default.
                                    if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("use_default_theme", true)) {
                                        activity.favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                                    } else {
                                        activity.favoriteIcon.setImageResource(R.drawable.dark_favorite_icon);
                                    }

                                    activity.isFavorite = false;
                                    // This return sits inside the try, so refreshFavorites and the
                                    // lastClickTime stamp are skipped; a tap 200 ms after a
                                    // removal is still handled.
                                    return;
                                }
                            }
                            // Reached only when no entry matched; the new Image takes the values
                            // found above, or 0 for each when the path was not in MediaStore.
                            image.dateAdded = dateAdded;
                            image.duration = duration;
                            ImageSelectionState.imageList.add(image);

                            activity.favoriteIcon.setImageResource(R.drawable.ic_favorite_select);

                            activity.isFavorite = true;
                            activity.refreshFavorites();
                            ToastUtils.makeText(activity, "Added to \"My Favorites\" folder", Toast.LENGTH_SHORT).show();
                        } else {
                            image.dateAdded = dateAdded;
                            image.duration = duration;
                            ImageSelectionState.imageList.add(image);
                            activity.favoriteIcon.setImageResource(R.drawable.ic_favorite_select);

                            activity.isFavorite = true;
                            activity.refreshFavorites();
                            ToastUtils.makeText(activity, "Added to \"My Favorites\" folder", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The image lookup reads only DATA and DATE_ADDED; the duration is stored
                        // as 0 below.
                        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
                        // This is the same unfiltered scan as the video branch, so a null cursor
                        // leaves dateAdded at 0.
                        Cursor cursor = activity.getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                        long dateAdded = 0L;

                        File file = new File(activity.currentPath);

                        if (cursor != null) {
                            try {
                            while (cursor.moveToNext()) {
                                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                // A null DATA value throws here, and the outer catch abandons the
                                // toggle.
                                if (data.equals(file.getPath())) {
                                    dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                                }
                            }
                            } finally {
                            // Closed in finally, as in the video branch, so an exception while
                            // scanning still releases the cursor.
                            cursor.close();
                            }
                        }

                        if (ImageSelectionState.imageList.size() > 0) {
                            int size = ImageSelectionState.imageList.size();
                            // As in the video branch, the method returns right after remove(i), so
                            // the cached size is never overrun.
                            for (int i = 0; i < size; i++) {
                                if (ImageSelectionState.imageList.get(i).path.equals(activity.currentPath)) {
                                    ImageSelectionState.imageList.remove(i);

                                    if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("use_default_theme", true)) {
                                        activity.favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                                    } else {
                                        activity.favoriteIcon.setImageResource(R.drawable.dark_favorite_icon);
                                    }

                                    activity.isFavorite = false;
                                    return;
                                }
                            }
                            // Reached only when no entry has this path, so the same path is not
                            // added twice by one click.
                            image.dateAdded = dateAdded;
                            image.duration = 0L;
                            ImageSelectionState.imageList.add(image);

                            activity.favoriteIcon.setImageResource(R.drawable.ic_favorite_select);

                            activity.isFavorite = true;
                            activity.refreshFavorites();
                            ToastUtils.makeText(activity, "Added to \"My Favorites\" folder", Toast.LENGTH_SHORT).show();
                        } else {
                            image.dateAdded = dateAdded;
                            image.duration = 0L;
                            ImageSelectionState.imageList.add(image);
                            activity.favoriteIcon.setImageResource(R.drawable.ic_favorite_select);

                            activity.isFavorite = true;
                            activity.refreshFavorites();
                            ToastUtils.makeText(activity, "Added to \"My Favorites\" folder", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            } catch (Exception e) {

            }

            // This stamp runs after an add, an out-of-range page or a swallowed exception, but not
            // after a removal, which returns early.
            activity.lastClickTime = System.currentTimeMillis();
        }
    }
}
