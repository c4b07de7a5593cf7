/*
 * Touch listener that makes focus the current setting whenever its view is touched.
 */
package com.valsadex.funny.main.ui;

import android.view.MotionEvent;
import android.view.View;

final class FunnyCameraActivity$68 implements View.OnTouchListener {
    final FunnyCameraActivity activity;

    FunnyCameraActivity$68(FunnyCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        this.activity.setCurrentSetting(this.activity.new FocusSetting());
        // Returning false leaves the touch unconsumed, so the view still handles it normally.
        return false;
    }
}
