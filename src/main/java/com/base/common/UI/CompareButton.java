/*
 * Turns a press on the image into two listener calls: down when a finger lands, up when it lifts
 * or the gesture is cancelled. A caller can use them to show something only while the button is
 * held.
 */
package com.base.common.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Held down, shows the original: tells its listener when the press starts and ends.
 */
public class CompareButton extends AppCompatImageView {

    public interface OnCompareTouchListener {
        void onCompareDown();

        void onCompareUp();
    }

    private OnCompareTouchListener listener;

    public CompareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCompareTouchListener(OnCompareTouchListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                listener.onCompareDown();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                listener.onCompareUp();
            }
        }
        // Returning true for every event, even with no listener, keeps this view the target of the
        // gesture, so the UP or CANCEL after a DOWN arrives here.
        return true;
    }
}
