/*
 * On every touch event, including each move of a gesture, it collapses the panel if expandButton
 * is selected, calls resetPanel(), clears isSwipeLocked and isHoldActive, and returns true so the
 * event is consumed.
 */
package com.valsadex.funny.main.ui;

import android.view.MotionEvent;
import android.view.View;

final class FunnyCameraActivity$83 implements View.OnTouchListener {
    final FunnyCameraActivity activity;

    FunnyCameraActivity$83(FunnyCameraActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.activity.expandButton.isSelected()) {
            this.activity.collapsePanel();
        }

        this.activity.resetPanel();
        if (this.activity.isSwipeLocked) {
            this.activity.isSwipeLocked = false;
        }

        if (this.activity.isHoldActive) {
            this.activity.isHoldActive = false;
        }

        return true;
    }
}
