/*
 * Forwards touches from the corner bar's surrounding layout to the bar. The touch's x is moved
 * into the bar's range and y is pinned to the bar's center, so dragging anywhere in the layout
 * moves the thumb.
 */
package com.telvivo.photolib.collage.fragment;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

final class CornerTouchListener implements View.OnTouchListener
{
    final BorderFragment fragment;

    CornerTouchListener(BorderFragment borderFragment)
    {
        this.fragment = borderFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent)
    {
        Rect rect = new Rect();
        this.fragment.cornerSeekBar.getHitRect(rect);
        float y = (float) (rect.top + rect.height() / 2);
        float x = motionEvent.getX() - (float) rect.left;

        // X is clamped to [0, bar width]. A touch left of the bar selects the minimum, and one
        // past its right end selects the maximum.
        if (x < 0.0F)
        {
            x = 0.0F;
        } else if (x > (float) rect.width())
        {
            x = (float) rect.width();
        }

        // A fresh event is obtained for the bar and recycled once handled; the incoming event is
        // left unmodified.
        motionEvent = MotionEvent.obtain(motionEvent.getDownTime(), motionEvent.getEventTime(), motionEvent.getAction(), x, y, motionEvent.getMetaState());

        boolean handled = this.fragment.cornerSeekBar.onTouchEvent(motionEvent);
        motionEvent.recycle();
        return handled;
    }
}
