/*
 * Prepares the camera off the UI thread, then refreshes the screen on the UI thread. Preparation,
 * the camera id and preview size lookup and the what = 2 message to mainHandler happen only while
 * isInitialized is false; the UI part runs every time.
 */
package com.valsadex.funny.main.ui;

import android.os.Message;
import android.view.View;

/**
 * 子线程准备相机，完成后在主线程刷新界面
 *
 */
final class FunnyCameraActivity$19 implements Runnable {
    final FunnyCameraActivity activity;

    FunnyCameraActivity$19(FunnyCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!activity.isInitialized) {
            activity.cameraSession.prepare();
            activity.cameraId = activity.cameraSession.getCameraId();
            activity.previewSize = activity.cameraSession.getSize(activity.cameraId);
            Message message = Message.obtain();
            message.what = 2;
            activity.mainHandler.sendMessage(message);
            activity.isInitialized = true;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Layout is refreshed only while the activity is resumed; the blur view is shown
                // at full opacity either way.
                if (activity.isResumed) {
                    activity.pendingRefresh = true;
                    activity.updateLayout();
                }

                activity.blurView.setAlpha(1f);
                activity.blurView.setVisibility(View.VISIBLE);
            }
        });
    }
}
