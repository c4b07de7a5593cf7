/*
 * Animation callback for SessionTouchListener.onSlideDown: when the bottom sheet finishes sliding
 * down, the activity's filter cover is shown again.
 */
package com.valsadex.funny.main.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class PanelSlideEndListener2 extends AnimatorListenerAdapter {
    final SessionTouchListener owner;

    PanelSlideEndListener2(SessionTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        owner.outer.filterCover.setVisibility(View.VISIBLE);
    }
}
