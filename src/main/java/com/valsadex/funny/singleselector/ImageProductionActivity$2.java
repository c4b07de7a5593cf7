/*
 * Share button handler: it turns the adapter's selected images into URIs and opens a system share
 * chooser. MediaStoreUtils classes each path as an image or not. Non-image files set the video
 * flag and go through the video lookup; images go through the image lookup. Paths that are missing
 * or are not regular files are skipped. One URI is sent as a single SEND and several as
 * SEND_MULTIPLE. A 500 ms guard on the activity's shared lastClickTime drops rapid repeat clicks,
 * and every exception is swallowed.
 */
package com.valsadex.funny.singleselector;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.view.View;

import com.base.common.check.MediaStoreUtils;
import com.valsadex.funny.R;
import com.valsadex.funny.singleselector.entry.Image;

import java.io.File;
import java.util.ArrayList;

final class ImageProductionActivity$2 implements View.OnClickListener {
    final ImageProductionActivity activity;

    ImageProductionActivity$2(final ImageProductionActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        try {
            // Debounce: lastClickTime is shared with the activity's other click handlers, so this
            // click is ignored within 500 ms of any of them, e.g. 300 ms after a cancel tap.
            if (System.currentTimeMillis() - this.activity.lastClickTime > 500L) {
                final ArrayList<Image> selectedImages = this.activity.imageAdapter.selectedImages;
                final ArrayList list = new ArrayList();
                boolean hasVideo = false;
                if (selectedImages != null && selectedImages.size() > 0) {
                    for (int size = selectedImages.size(), i = 0; i < size; ++i) {
                        final String path = selectedImages.get(i).path;
                        // Any path that MediaStoreUtils does not report as an image is handled as
                        // a video.
                        if (!MediaStoreUtils.isImageFile(path)) {
                            final String string = path;
                            final File file = new File(string);
                            if (file.exists()) {
                                if (file.isFile()) {
                                    hasVideo = true;
                                    // From API 24 a plain file URI can't be handed to other apps,
                                    // so a content URI is looked up from the media store instead.
                                    // Older versions use Uri.fromFile.
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        list.add(MediaStoreUtils.findVideoUri(this.activity, file.getAbsolutePath()));
                                    }
                                    else {
                                        list.add(Uri.fromFile(file));
                                    }
                                }
                            }
                        }
                        else {
                            final String string2 = path;
                            final File file2 = new File(string2);
                            if (file2.exists()) {
                                if (file2.isFile()) {
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        list.add(MediaStoreUtils.findImageUri(this.activity, file2.getAbsolutePath()));
                                    }
                                    else {
                                        list.add(Uri.fromFile(file2));
                                    }
                                }
                            }
                        }
                    }
                }
                // If no file was usable, no chooser opens, but lastClickTime is still updated
                // below.
                if (list.size() > 0) {
                    if (list.size() == 1) {
                        // With one URI, the video flag tells exactly whether that one item is a
                        // video, so it alone picks the MIME type.
                        final boolean contains = hasVideo;
                        try {
                            if (contains) {
                                final Intent intent = new Intent("android.intent.action.SEND");
                                intent.setType("video/*");
                                intent.putExtra("android.intent.extra.SUBJECT", this.activity.getResources().getString(R.string.image_share));
                                intent.putExtra("android.intent.extra.STREAM", (Parcelable)list.get(0));
                                this.activity.startActivity(Intent.createChooser(intent, this.activity.getResources().getString(R.string.image_share)));
                            }
                            else {
                                final Intent intent2 = new Intent("android.intent.action.SEND");
                                intent2.setType("image/*");
                                intent2.putExtra("android.intent.extra.SUBJECT", this.activity.getResources().getString(R.string.image_share));
                                intent2.putExtra("android.intent.extra.STREAM", (Parcelable)list.get(0));
                                this.activity.startActivity(Intent.createChooser(intent2, this.activity.getResources().getString(R.string.image_share)));
                            }
                        }
                        catch (Exception ex) {}
                    }
                    else {
                        try {
                            final Intent intent3 = new Intent("android.intent.action.SEND_MULTIPLE");
                            intent3.setType(hasVideo ? "*/*" : "image/*");
                            intent3.putExtra("android.intent.extra.SUBJECT", this.activity.getResources().getString(R.string.image_share));
                            intent3.putParcelableArrayListExtra("android.intent.extra.STREAM", list);
                            this.activity.startActivity(Intent.createChooser(intent3, this.activity.getResources().getString(R.string.image_share)));
                        }
                        catch (Exception ex2) {}
                    }
                }
                // The stamp is set after the share attempt. If building the list throws, this line
                // is skipped and the next click is not debounced.
                this.activity.lastClickTime = System.currentTimeMillis();
            }
        }
        catch (Exception ex3) {}
    }
}
