/*
 * Touch listener that switches a text button between a pressed look and a normal look. Down and
 * move show the pressed text colour and background; up and cancel restore the normal ones.
 */
package com.valsadex.funny.main.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valsadex.funny.R;

final class FunnyCameraActivity$95 implements View.OnTouchListener {
    final FunnyCameraActivity mainActivity;
    /**
     * Button whose colours change; it is passed in separately from the view that receives the
     * touch.
     */
    final TextView button;
    
    FunnyCameraActivity$95(final FunnyCameraActivity mainActivity, final TextView button) {
        this.mainActivity = mainActivity;
        this.button = button;
    }
    
    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // 2 is ACTION_MOVE and 0 is ACTION_DOWN, and both show the pressed look. 1 is
            // ACTION_UP and 3 is ACTION_CANCEL, which both restore the normal colours.
            case 2:
            case 0:
                // -1 is white text as an ARGB int, shown over the pressed background.
                this.button.setTextColor(-1);
                this.button.setBackgroundResource(R.drawable.permission_btn_pressed_bg);
                break;
            case 1:
            case 3:
                this.button.setTextColor(-4374626);
                this.button.setBackgroundResource(R.drawable.permission_btn_normal_bg);
                break;
        }
        // Returning false leaves the event unconsumed, so the view's normal click handling still
        // runs.
        return false;
    }
}
