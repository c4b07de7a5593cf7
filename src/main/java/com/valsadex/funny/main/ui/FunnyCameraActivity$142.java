/*
 * When the animation it listens to ends, hides the activity's overlay view with INVISIBLE, which
 * keeps its layout space, and does nothing if overlayView is null.
 */
package com.valsadex.funny.main.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class FunnyCameraActivity$142 extends AnimatorListenerAdapter {
    final FunnyCameraActivity activity;


    public FunnyCameraActivity$142(FunnyCameraActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (activity.overlayView != null) {
            activity.overlayView.setVisibility(View.INVISIBLE);
        }
    }
}
