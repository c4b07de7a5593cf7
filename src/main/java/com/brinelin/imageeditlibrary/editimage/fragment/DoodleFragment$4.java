/*
 * Runnable that switches the screen into doodling over the main bitmap, and only when the
 * fragment's activity and that bitmap exist. It shows the gesture layer and the doodle view, and
 * gives the doodle view its commit and compare buttons and the gesture layer. It then loads the
 * main bitmap together with the main image view, hides the main image and the overlay, and shows
 * the brush options.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.view.View;

import com.base.common.check.CheckUtils;

final class DoodleFragment$4 implements Runnable {
    final DoodleFragment doodleFragment;

    DoodleFragment$4(DoodleFragment doodleFragment) {
        super();
        this.doodleFragment = doodleFragment;
    }

    @Override
    public void run() {
        if (this.doodleFragment.activity == null || this.doodleFragment.activity.mainBitmap == null) {
            return;
        } else {
            CheckUtils.check();
            this.doodleFragment.gestureLayout.setVisibility(View.VISIBLE);
            this.doodleFragment.doodleView.setVisibility(View.VISIBLE);
            this.doodleFragment.doodleView.setBtnCommit(this.doodleFragment.activity.commitButton);
            this.doodleFragment.doodleView.setCompareBtn(this.doodleFragment.activity.compareButton);
            this.doodleFragment.doodleView.setPaintGestureView(this.doodleFragment.gestureLayout);
            this.doodleFragment.doodleView.setupBitmap(this.doodleFragment.activity.mainBitmap, this.doodleFragment.activity.mainImage);
            this.doodleFragment.activity.mainImage.setVisibility(View.GONE);
            this.doodleFragment.activity.overlayView.setVisibility(View.GONE);
            this.doodleFragment.optionsLayout.setVisibility(View.VISIBLE);
        }
    }
}
