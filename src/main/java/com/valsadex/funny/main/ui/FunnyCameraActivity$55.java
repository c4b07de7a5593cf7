/*
 * Opens the video preview screen for a finished recording, passing the saved file path and the
 * elapsed recording time in whole seconds.
 */
package com.valsadex.funny.main.ui;

import android.content.Intent;

import com.valsadex.funny.R;

final class FunnyCameraActivity$55 implements Runnable {
    final String savedFilePath;
    final FunnyCameraActivity activity;

    FunnyCameraActivity$55(FunnyCameraActivity activity, String str) {
        this.activity = activity;
        this.savedFilePath = str;
    }

    @Override
    public final void run() {
        // Integer division truncates, so 12,900 ms since recordStartTime gives 12 seconds.
        long k = (System.currentTimeMillis() - activity.recordStartTime) / 1000;
        Intent intent = new Intent(activity, CameraShowVideoActivity.class);
        intent.putExtra("video_time", Math.round(k));
        intent.putExtra("saved_media_file", savedFilePath);
        // It uses the same clear-top launch and enter animation as the settings screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_in, 0);
    }
}
