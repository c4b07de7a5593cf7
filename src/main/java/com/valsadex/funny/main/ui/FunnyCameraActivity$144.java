/*
 * When an animation ends, hides the central overlay and reveals the top and bottom overlays; each
 * view is changed only if it is non-null, so a layout missing one of them is skipped rather than
 * crashing.
 */
package com.valsadex.funny.main.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class FunnyCameraActivity$144 extends AnimatorListenerAdapter {
    final FunnyCameraActivity activity;

    public FunnyCameraActivity$144(FunnyCameraActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        if (activity.overlayView != null) {
            // INVISIBLE keeps the overlay's layout space, unlike GONE.
            activity.overlayView.setVisibility(View.INVISIBLE);
        }
        if (activity.overlayTopView != null) {
            activity.overlayTopView.setVisibility(View.VISIBLE);
        }
        if (activity.overlayBottomView != null) {
            activity.overlayBottomView.setVisibility(View.VISIBLE);
        }
    }
}
