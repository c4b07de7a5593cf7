/*
 * Handles the confirm button of the delete dialog: it dismisses the dialog, then deletes the
 * activity's current selection by one of two routes chosen by API level. Above API 29 it asks the
 * system for user consent through a media store delete request. At 29 and below it shows the
 * progress dialog and hands the work to a background thread.
 */
package com.valsadex.funny.singleselector;

import android.app.Dialog;
import android.app.PendingIntent;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.base.common.check.MediaStoreUtils;
import com.valsadex.funny.singleselector.entry.Image;

import java.util.ArrayList;

final class ImageProductionActivity$3$2
        implements View.OnClickListener {
    final ImageProductionActivity$3 parent;
    final Dialog dialog;

    ImageProductionActivity$3$2(ImageProductionActivity$3 parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View paramAnonymousView) {
        dialog.dismiss();
        if (Build.VERSION.SDK_INT > 29) {
            // Newer versions delete through a system consent request
            try {
                // URIs from an earlier request are dropped, so only the current selection is sent.
                parent.activity.pendingDeleteUris.clear();
                ArrayList<Image> selectedImages = parent.activity.imageAdapter.selectedImages;
                if ((selectedImages != null) && (selectedImages.size() > 0)) {
                    int i = selectedImages.size();
                    for (int j = 0; j < i; j++) {
                        String str1 = selectedImages.get(j).path;
                        if (!MediaStoreUtils.isImageFile(str1)) {
                            parent.activity.pendingDeleteUris.add(MediaStoreUtils.findVideoUri(parent.activity, str1));
                        } else {
                            parent.activity.pendingDeleteUris.add(MediaStoreUtils.findImageUri(parent.activity, str1));
                        }
                    }
                    // An exception here or in the URI lookups above ends in the failure toast, and
                    // this handler deletes nothing.
                    PendingIntent deleteRequest = MediaStore.createDeleteRequest(parent.activity.getApplicationContext().getContentResolver(), parent.activity.pendingDeleteUris);
                    // Request code 2 lets the activity tell this consent result apart from others
                    // when it returns.
                    parent.activity.startIntentSenderForResult(deleteRequest.getIntentSender(), 2, null, 0, 0, 0);
                }
            } catch (Exception e) {
                Toast.makeText(parent.activity, "Delete failed", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Up to API 29 deletion runs on a worker thread behind a progress dialog.
        if (Build.VERSION.SDK_INT <= 29) {
            try {
                // The progress dialog is shown only if it exists and is not already up.
                if ((parent.activity.deleteProgressDialog != null) && (!parent.activity.deleteProgressDialog.isShowing())) {
                    parent.activity.deleteProgressDialog.setMessage("Deleting...");
                    parent.activity.deleteProgressDialog.show();
                }
            } catch (Exception e) {
            }
            // Cleared on the UI thread before the worker starts.
            parent.activity.imageAdapter.loadFinished = false;
            new Thread(new ImageProductionActivity$3$2$1(this)).start();
        }
    }
}
