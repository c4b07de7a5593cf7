package com.valsadex.funny.singleselector;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valsadex.funny.singleselector.entry.Image;
import com.valsadex.funny.singleselector.ImageSelectionState;

import java.util.ArrayList;

/**
 * Final step after the selected items are processed. It closes the progress dialog, then either
 * delivers the selection or resets and reloads the grid.
 */
final class ImageProductionActivity$3$2$1$1 implements Runnable {
    final ImageProductionActivity$3$2$1 this$3;
    final ArrayList val$uris;

    ImageProductionActivity$3$2$1$1(final ImageProductionActivity$3$2$1 listener, final ArrayList val$uris) {
        this.this$3 = listener;
        this.val$uris = val$uris;
    }
    
    @Override
    public final void run() {
        if (this.this$3.this$2.this$1.this$0.progressDialog != null && this.this$3.this$2.this$1.this$0.progressDialog.isShowing()) {
            this.this$3.this$2.this$1.this$0.progressDialog.dismiss();
            // The message is reset after dismissing, so the next time the dialog shows it reads
            // Loading...
            this.this$3.this$2.this$1.this$0.progressDialog.setMessage("Loading...");
        }
        // adapter.images must not be null here, because size() is called without a check.
        final ArrayList<Image> images = this.this$3.this$2.this$1.this$0.adapter.images;
        final int size = images.size();
        int n = 0;
        if (size > 0) {
            for (int size2 = images.size(), i = 0; i < size2; ++i) {
                if (images.get(i).type == 0) {
                    ++n;
                }
            }
        }
        // Worked example: 20 images, 3 URIs and 15 of type 0 gives 20 - 3 = 17 > 15, so the folder
        // counts as changed.
        if (size - this.val$uris.size() > n) {
            this.this$3.this$2.this$1.this$0.folderChanged = true;
        }
        else {
            this.this$3.this$2.this$1.this$0.folderChanged = false;
        }
        // If the folder is unchanged, savedSelection is delivered and the remembered album name is
        // cleared.
        if (!this.this$3.this$2.this$1.this$0.folderChanged) {
            this.this$3.this$2.this$1.this$0.folderChanged = false;
            LocalBroadcastManager.getInstance(this.this$3.this$2.this$1.this$0).sendBroadcast(new Intent("finish_activity"));
            ImageSelectionState.deliverSelection(this.this$3.this$2.this$1.this$0, this.this$3.this$2.this$1.this$0.savedSelection);
            ImageSelectionState.albumName = null;
        }
        else {
            if (this.this$3.this$2.this$1.this$0.dimView != null) {
                this.this$3.this$2.this$1.this$0.dimView.setAlpha(0.0f);
            }
            this.this$3.this$2.this$1.this$0.photoGrid.setVisibility(0);
            this.this$3.this$2.this$1.this$0.bottomBar.setVisibility(8);
            this.this$3.this$2.this$1.this$0.toolbarView.setVisibility(8);
            this.this$3.this$2.this$1.this$0.hintView.setVisibility(8);
            this.this$3.this$2.this$1.this$0.progressView.setVisibility(8);
            this.this$3.this$2.this$1.this$0.updateSelectionViews();
            this.this$3.this$2.this$1.this$0.adapter.selectMode = false;
            this.this$3.this$2.this$1.this$0.adapter.selectedPositions = null;
            this.this$3.this$2.this$1.this$0.adapter.notifyDataSetChanged();
            // The title falls back to the albums label when no album name is remembered.
            if (ImageSelectionState.albumName != null) {
                this.this$3.this$2.this$1.this$0.titleView.setText(ImageSelectionState.albumName);
            }
            else {
                this.this$3.this$2.this$1.this$0.titleView.setText(this.this$3.this$2.this$1.this$0.getResources().getString(AppResources.string.albums));
            }
            this.this$3.this$2.this$1.this$0.folderChanged = false;
            this.this$3.this$2.this$1.this$0.reloadImages();
        }
        // The selection is cleared on both paths, after delivery or reload.
        this.this$3.this$2.this$1.this$0.adapter.selectedImages.clear();
    }
}
