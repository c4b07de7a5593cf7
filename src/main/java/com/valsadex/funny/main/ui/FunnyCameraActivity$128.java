/*
 * When the sticker view reports it was hidden, hides the sticker container with GONE, so it takes
 * no layout space, and clears the sticker view.
 */
package com.valsadex.funny.main.ui;

import android.view.View;

import com.valsadex.funny.main.sticker.StickerView;

final class FunnyCameraActivity$128 implements StickerView.StickerListener {
    final FunnyCameraActivity activity;


    FunnyCameraActivity$128( FunnyCameraActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onStickerHidden() {
        activity.stickerContainer.setVisibility(View.GONE);
        activity.stickerView.clear();
    }
}
