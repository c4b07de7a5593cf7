/*
 * Makes the capture controls visible again: the shutter, video control, settings button and bottom
 * bar, each only if present, and then the indicator layout.
 */
package com.valsadex.funny.main.ui;

import android.view.View;

import com.valsadex.funny.R;

final class FunnyCameraActivity$130 implements Runnable {
    final FunnyCameraActivity activity;


    FunnyCameraActivity$130( FunnyCameraActivity activity) {
        this.activity = activity;

    }

    @Override
    public void run() {
        if (activity.shutterButton != null) {
            activity.shutterButton.setVisibility(View.VISIBLE);
        }
        if (activity.videoControlButton != null) {
            activity.videoControlButton.setVisibility(View.VISIBLE);
        }
        if (activity.settingsButton != null) {
            activity.settingsButton.setVisibility(View.VISIBLE);
        }
        if (activity.bottomBar != null) {
            activity.bottomBar.setVisibility(View.VISIBLE);
        }
        // Unlike the fields above, indicator_layout is looked up on each run with no null check,
        // so the layout must contain it.
        activity.findViewById(R.id.indicator_layout).setVisibility(View.VISIBLE);
    }
}
