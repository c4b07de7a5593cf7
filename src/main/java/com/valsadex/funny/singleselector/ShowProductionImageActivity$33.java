/*
 * Animator listener that hides bannerView with View.GONE when its animation ends. Animator also
 * calls onAnimationEnd after a cancel, so the banner is hidden on either outcome.
 */
package com.valsadex.funny.singleselector;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ShowProductionImageActivity$33 extends AnimatorListenerAdapter {

    final ShowProductionImageActivity activity;

    ShowProductionImageActivity$33(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        activity.bannerView.setVisibility(View.GONE);
    }
}
