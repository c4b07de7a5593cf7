package com.valsadex.funny.main.indicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Slides the indicator's row of labels so the selected one is centred, then reports it settled. */
public final class IndicatorScroller extends AnimatorListenerAdapter {

    public interface ScrollListener {
        void onScrollSettled();
    }

    ScrollListener listener;
    boolean scrolling;

    void scrollTo(View row, float translationX, boolean animate) {
        row.animate().setListener(null).cancel();
        scrolling = true;
        row.animate().translationX(translationX).setDuration(animate ? 200 : 0).setListener(this).start();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        scrolling = false;
        if (listener != null) listener.onScrollSettled();
    }
}
