/*
 * Handles two message codes for the camera screen on whichever Looper it is given. Code 2 blurs
 * the activity's blurSource and posts a FunnyCameraHandler$3 to mainView to show the result and
 * start the mode change. Code 1 refreshes the camera controller, runs FunnyCameraHandler$1 on the
 * UI thread, and raises IndicatorState.ready. Unless the indicator is locked, it then schedules
 * FunnyCameraHandler$2 after 400 ms. Other codes are ignored.
 */
package com.valsadex.funny.main.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.valsadex.funny.R;
import com.valsadex.funny.main.indicator.IndicatorState;
import com.valsadex.funny.main.util.BlurUtils;

final class FunnyCameraHandler
        extends Handler {
    final FunnyCameraActivity activity;

    FunnyCameraHandler(FunnyCameraActivity o, Looper loop) {
        super(loop);
        this.activity = o;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                ImageView view = (ImageView) this.activity.findViewById(R.id.iv_blur_mask);
                // The blur runs on this handler's thread. View.post then moves the display step
                // onto the UI thread.
                Bitmap bmp = BlurUtils.blur(FunnyCameraApp.getInstance(), this.activity.blurSource, 20, 0.25F);
                FunnyCameraHandler$3 runnable = new FunnyCameraHandler$3(this, view, bmp);
                this.activity.mainView.post(runnable);
                break;
            case 1:
                // ready is false during the refresh and true afterwards. FunnyCameraHandler$2 acts
                // only if it still finds ready true, and it clears the flag itself.
                IndicatorState.ready = false;
                this.activity.cameraSession.cameraController.refresh();
                this.activity.runOnUiThread(new FunnyCameraHandler$1(this));
                IndicatorState.ready = true;
                if (!IndicatorState.locked) {
                    this.activity.getWindow().getDecorView().postDelayed(new FunnyCameraHandler$2(this), 400L);
                }
                break;
        }

    }
}
