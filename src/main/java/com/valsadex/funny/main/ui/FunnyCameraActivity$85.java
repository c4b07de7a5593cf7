/*
 * Always returns true, so every touch on the view it is attached to counts as handled and nothing
 * else happens.
 */
package com.valsadex.funny.main.ui;

import android.view.MotionEvent;
import android.view.View;

final class FunnyCameraActivity$85 implements View.OnTouchListener {
    final FunnyCameraActivity activity;

    FunnyCameraActivity$85(FunnyCameraActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
