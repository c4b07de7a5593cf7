/*
 * Final step of the delete flow, given the list of URIs it handled. It closes the progress dialog
 * and then checks whether the current folder still has real items. If not, it broadcasts
 * finish_activity and reopens the selection state with the saved selection. If so, it leaves
 * select mode, restores the title and reloads the images. In both cases the adapter's selected
 * images are cleared.
 */
package com.valsadex.funny.singleselector;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valsadex.funny.R;
import com.valsadex.funny.singleselector.entry.Image;
import com.valsadex.funny.singleselector.ImageSelectionState;

import java.util.ArrayList;

final class ImageProductionActivity$3$2$1$1 implements Runnable {
    final ImageProductionActivity$3$2$1 parent;
    final ArrayList uris;

    ImageProductionActivity$3$2$1$1(final ImageProductionActivity$3$2$1 listener, final ArrayList uris) {
        this.parent = listener;
        this.uris = uris;
    }
    
    @Override
    public final void run() {
        if (this.parent.parent.parent.activity.deleteProgressDialog != null && this.parent.parent.parent.activity.deleteProgressDialog.isShowing()) {
            this.parent.parent.parent.activity.deleteProgressDialog.dismiss();
            // The message is reset after dismissing, so the dialog's next showing starts with
            // "Loading...".
            this.parent.parent.parent.activity.deleteProgressDialog.setMessage("Loading...");
        }
        final ArrayList<Image> images = this.parent.parent.parent.activity.imageAdapter.images;
        final int size = images.size();
        int n = 0;
        if (size > 0) {
            for (int size2 = images.size(), i = 0; i < size2; ++i) {
                // This counts entries of viewType 0. The total minus the handled URIs must exceed
                // this count for any other item to remain. Example: 12 entries, 2 of type 0 and 10
                // URIs give 12 - 10 = 2, which is not greater than 2, so the screen is closed.
                if (images.get(i).viewType == 0) {
                    ++n;
                }
            }
        }
        if (size - this.uris.size() > n) {
            this.parent.parent.parent.activity.folderChanged = true;
        }
        else {
            this.parent.parent.parent.activity.folderChanged = false;
        }
        // False here means only viewType 0 entries would remain after the removal.
        if (!this.parent.parent.parent.activity.folderChanged) {
            this.parent.parent.parent.activity.folderChanged = false;
            LocalBroadcastManager.getInstance(this.parent.parent.parent.activity).sendBroadcast(new Intent("finish_activity"));
            ImageSelectionState.open(this.parent.parent.parent.activity, this.parent.parent.parent.activity.savedSelection);
            ImageSelectionState.albumName = null;
        }
        else {
            if (this.parent.parent.parent.activity.dimView != null) {
                this.parent.parent.parent.activity.dimView.setAlpha(0.0f);
            }
            this.parent.parent.parent.activity.titleLayout.setVisibility(View.VISIBLE);
            this.parent.parent.parent.activity.cancelButton.setVisibility(View.GONE);
            this.parent.parent.parent.activity.deleteButton.setVisibility(View.GONE);
            this.parent.parent.parent.activity.shareButton.setVisibility(View.GONE);
            this.parent.parent.parent.activity.moreButton.setVisibility(View.GONE);
            this.parent.parent.parent.activity.updateTitle();
            this.parent.parent.parent.activity.imageAdapter.selectMode = false;
            this.parent.parent.parent.activity.imageAdapter.selectedPositions = null;
            this.parent.parent.parent.activity.imageAdapter.notifyDataSetChanged();
            // The album name saved by the page listener is reused when present; otherwise the
            // title falls back to the albums string.
            if (ImageSelectionState.albumName != null) {
                this.parent.parent.parent.activity.titleView.setText(ImageSelectionState.albumName);
            }
            else {
                this.parent.parent.parent.activity.titleView.setText(this.parent.parent.parent.activity.getResources().getString(R.string.albums));
            }
            // The flag is cleared again before reloading, so a later run starts from false.
            this.parent.parent.parent.activity.folderChanged = false;
            this.parent.parent.parent.activity.reloadImages();
        }
        // selectedImages and images are read without null checks, so both must be non-null when
        // this runs.
        this.parent.parent.parent.activity.imageAdapter.selectedImages.clear();
    }
}
