/*
 * Drives the compare button as a press-and-hold control: touch down starts the comparison with the
 * pressed icon, and lifting or cancelling ends it and restores the normal icon.
 */
package com.valsadex.funny.main.ui;

import android.view.MotionEvent;
import android.view.View;

import com.valsadex.funny.R;

final class FunnyCameraActivity$125 implements View.OnTouchListener {
    final FunnyCameraActivity activity;


    FunnyCameraActivity$125( FunnyCameraActivity activity) {
        this.activity = activity;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.handleCompareTouchStart();
                activity.compareButton.setImageResource(R.drawable.ic_compare_pressed);
                break;
            case MotionEvent.ACTION_UP:
            // Cancel is handled like up, so a gesture taken over by a parent still ends the
            // comparison.
            case MotionEvent.ACTION_CANCEL:
                activity.handleCompareTouchEnd();
                activity.compareButton.setImageResource(R.drawable.ic_compare);
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
