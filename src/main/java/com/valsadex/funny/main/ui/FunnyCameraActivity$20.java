/*
 * Shows the camera mode label, selfie for the front camera and auto otherwise, and fades it out
 * over one second before removing it from the layout.
 */
package com.valsadex.funny.main.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.TextView;

import com.valsadex.funny.R;

//显示相机模式文案并淡出
final class FunnyCameraActivity$20 implements Runnable {
    final TextView view;
    final FunnyCameraActivity activity;

    FunnyCameraActivity$20(FunnyCameraActivity _this, TextView _view) {
        activity = _this;
        view = _view;
    }

    @Override
    public final void run() {
        // With no session the text keeps its previous value but is still shown and faded.
        if (activity.cameraSession != null) {
            if (activity.cameraSession.isFrontCamera) {
                view.setText(activity.getResources().getString(R.string.camera_selfie));
            } else {
                view.setText(activity.getResources().getString(R.string.camera_auto));
            }
        }

        view.setVisibility(View.VISIBLE);

        // The animation starts from alpha 1, so a label left at alpha 0 by an earlier run becomes
        // visible again.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        anim.setDuration(1000);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Setting GONE at the end frees the label's space once it is fully transparent.
                view.setVisibility(View.GONE);
            }
        });
        anim.start();
    }

}
