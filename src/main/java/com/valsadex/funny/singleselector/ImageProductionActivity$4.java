/*
 * Copies each selected item into the static ImageSelectionState.imageList with its media store
 * date added and, for videos, its duration. It then leaves selection mode, reloads the grid and
 * replaces the shared list with the result of removeDuplicates. Items are split by
 * MediaStoreUtils.isImageFile, and anything that is not an image is looked up as a video. The
 * handler shares the 500 ms click guard through the activity's lastClickTime.
 */
package com.valsadex.funny.singleselector;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import com.base.common.check.MediaStoreUtils;
import com.valsadex.funny.singleselector.entry.Image;
import com.valsadex.funny.singleselector.ImageSelectionState;

import java.io.File;
import java.util.ArrayList;

final class ImageProductionActivity$4
        implements View.OnClickListener {
    final ImageProductionActivity activity;

    ImageProductionActivity$4(ImageProductionActivity paramImageProductionActivity) {
        this.activity = paramImageProductionActivity;
    }

    @Override
    public final void onClick(View paramView) {
        if (System.currentTimeMillis() - activity.lastClickTime > 500L) {
            ArrayList<Image> selectedImages = activity.imageAdapter.selectedImages;
            if ((selectedImages != null) && (selectedImages.size() > 0)) {
                int i = selectedImages.size();
                for (int j = 0; j < i; j++) {
                    // A fresh Image carries only path, dateAdded and duration; the selected object
                    // itself is not added.
                    Image localImage = new Image();
                    String path = selectedImages.get(j).path;
                    localImage.path = path;
                    boolean isImage = MediaStoreUtils.isImageFile(path);
                    long l1 = 0L;
                    try {
                        // Each branch reads the whole table without a filter and matches _data
                        // against the file's path in Java.
                        if (!isImage) {
                            Cursor localCursor = activity.getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "duration", "date_added"}, null, null, null);
                            File localFile2 = new File(path);
                            long l2 = 0L;
                            if (localCursor != null) {
                                try {
                                    // There is no break, so when several rows share the path, the
                                    // last row's date and duration win; with no match, both stay
                                    // 0.
                                    while (localCursor.moveToNext()) {
                                        String str = localCursor.getString(localCursor.getColumnIndexOrThrow("_data"));
                                        if (str.equals(localFile2.getPath())) {
                                            l1 = localCursor.getLong(localCursor.getColumnIndexOrThrow("date_added"));
                                            l2 = localCursor.getLong(localCursor.getColumnIndexOrThrow("duration"));
                                        }
                                    }
                                } finally {
                                    localCursor.close();
                                }
                            }
                            localImage.dateAdded = l1;
                            localImage.duration = l2;
                            // An item is added only if its query finishes, because the add is the
                            // last step; any exception in the try skips the item silently.
                            ImageSelectionState.imageList.add(localImage);
                        } else {
                            Cursor localCursor = activity.getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "date_added"}, null, null, null);
                            File localFile1 = new File(path);
                            long l3 = 0L;
                            if (localCursor != null) {
                                try {
                                    while (localCursor.moveToNext()) {
                                        String str = localCursor.getString(localCursor.getColumnIndexOrThrow("_data"));
                                        if (str.equals(localFile1.getPath())) {
                                            l3 = localCursor.getLong(localCursor.getColumnIndexOrThrow("date_added"));
                                        }
                                    }
                                } finally {
                                    localCursor.close();
                                }
                            }
                            localImage.dateAdded = l3;
                            // Images always get a duration of 0.
                            localImage.duration = 0L;
                            ImageSelectionState.imageList.add(localImage);
                        }
                    } catch (Exception localException) {
                    }
                }
                // The toolbar returns to its title state only when at least one item was selected;
                // with an empty selection, only lastClickTime changes.
                activity.titleLayout.setVisibility(View.VISIBLE);
                activity.cancelButton.setVisibility(View.GONE);
                activity.deleteButton.setVisibility(View.GONE);
                activity.shareButton.setVisibility(View.GONE);
                activity.moreButton.setVisibility(View.GONE);
                activity.updateTitle();
                // Selection state is reset before the adapter is notified, and the selected list
                // is cleared only after the loop above has read it.
                activity.imageAdapter.selectMode = false;
                activity.imageAdapter.selectedPositions = null;
                activity.imageAdapter.notifyDataSetChanged();
                activity.imageAdapter.selectedImages.clear();
                activity.reloadImages();
                // Deduplication runs after reloadImages and after all new entries are appended,
                // and the static field is replaced by whatever list it returns.
                ImageSelectionState.imageList = ImageProductionActivity.removeDuplicates(ImageSelectionState.imageList);
            }
            activity.lastClickTime = System.currentTimeMillis();
        }
    }
}
