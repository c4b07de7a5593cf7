/*
 * One touch handler tells a tap, a long press and an upward drag apart and reports each to its own
 * listener; any listener may be left unset. A down event schedules the long-press task; if it runs
 * before release, pressing is set and the record listener starts. Moves while pressing drive zoom.
 * Release or cancel removes the task, ends zoom and recording when they began, and counts a plain
 * release as a tap.
 */
package com.valsadex.funny.main.ui.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The shutter: a tap takes a photo, holding it starts recording (or burst shooting) until
 * released, and dragging up while holding zooms.
 */
public class TakePhotoButton extends AppCompatImageView {

    public interface OnTapListener {
        void onTap();
    }

    public interface OnZoomListener {
        void onZoom(float zoom);

        void onZoomEnd();
    }

    public interface OnRecordListener {
        void onPressStart();

        void onPressEnd();
    }

    public interface TakePhotoListener {
        void showPressedIcon();

        void showReleasedIcon();
    }

    private OnTapListener tapListener;
    private OnZoomListener zoomListener;
    private OnRecordListener recordListener;
    private TakePhotoListener photoListener;
    /**
     * Set only by the long-press task and cleared on every down, so it tells whether the current
     * touch became a long press.
     */
    private boolean pressing;
    /**
     * Set once a drag has zoomed, so release sends onZoomEnd only after onZoom was sent.
     */
    private boolean zooming;
    /**
     * The touch's starting height, from which the drag distance is measured.
     */
    private float downY;
    /**
     * Runs only when the press outlasts the system long-press timeout; release before that removes
     * it.
     */
    private final Runnable longPress = () -> {
        pressing = true;
        if (recordListener != null) recordListener.onPressStart();
    };

    public TakePhotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnTapListener(OnTapListener l) {
        tapListener = l;
    }

    public void setOnZoomListener(OnZoomListener l) {
        zoomListener = l;
    }

    public void setOnRecordListener(OnRecordListener l) {
        recordListener = l;
    }

    public void setTakePhotoListener(TakePhotoListener l) {
        photoListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pressing = false;
                zooming = false;
                if (photoListener != null) photoListener.showPressedIcon();
                // The long press is measured from the down event with the platform's timeout, so
                // taps shorter than it stay taps.
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger has moved up, since view y grows downward.
                float dy = downY - event.getY();
                if (pressing && dy > 0 && zoomListener != null) {
                    zooming = true;
                    // The zoom runs from 1 to 4, reaching 4 after half the root view's height:
                    // with a 2000 px root, a 500 px drag gives 1 + 3 × 0.5 = 2.5. Math.max(1, …)
                    // keeps a zero-height root from dividing by zero.
                    zoomListener.onZoom(1f + 3f * Math.min(1f, dy / Math.max(1, getRootView().getHeight() / 2f)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Removing the pending task first keeps a release just at the timeout from
                // starting recording after the touch ended.
                removeCallbacks(longPress);
                if (photoListener != null) photoListener.showReleasedIcon();
                if (zooming && zoomListener != null) zoomListener.onZoomEnd();
                if (pressing) {
                    pressing = false;
                    if (recordListener != null) recordListener.onPressEnd();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                    if (tapListener != null) tapListener.onTap();
                }
                return true;
        }
        // Other touch actions, such as extra pointers, are left unhandled.
        return false;
    }
}
