/*
 * Returns true for every touch, so the view consumes all touches and its own touch handling never
 * runs.
 */
package com.valsadex.funny.main.ui;

import android.view.MotionEvent;
import android.view.View;

final class FunnyCameraActivity$137 implements View.OnTouchListener {
    final FunnyCameraActivity activity;


    FunnyCameraActivity$137( FunnyCameraActivity activity) {
        this.activity = activity;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
