/*
 * Handles a click on the FHD video size option. It updates the panel icons and labels as the UHD
 * handler does, but with FHD marked selected. It then stores video_size_fhd under the front or
 * rear camera keys and calls applyVideoSize.
 */
package com.valsadex.funny.main.ui;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;

import com.valsadex.funny.R;

final class FunnyCameraActivity$87 implements View.OnClickListener {
    final FunnyCameraActivity activity;

    FunnyCameraActivity$87(FunnyCameraActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.videoSizePanel.setVisibility(View.GONE);
        // Only fhdIcon gets its _sel image and only fhdLabel turns yellow, while the other four
        // items are reset to their plain icons and white labels.
        this.activity.videoSizeIcon.setImageResource(R.drawable.ic_video_fhd);
        this.activity.uhdIcon.setImageResource(R.drawable.ic_video_item_uhd);
        this.activity.fhdIcon.setImageResource(R.drawable.ic_video_item_fhd_sel);
        this.activity.oneToOneIcon.setImageResource(R.drawable.ic_video_item_1_1);
        this.activity.hdIcon.setImageResource(R.drawable.ic_video_item_hd);
        this.activity.vgaIcon.setImageResource(R.drawable.ic_video_item_vga);
        this.activity.uhdLabel.setTextColor(Color.WHITE);
        this.activity.fhdLabel.setTextColor(Color.YELLOW);
        this.activity.oneToOneLabel.setTextColor(Color.WHITE);
        this.activity.hdLabel.setTextColor(Color.WHITE);
        this.activity.vgaLabel.setTextColor(Color.WHITE);
        // The camera is chosen from cameraSession.isFrontCamera at click time. For example, with
        // the front camera active, change_front_video_size becomes true and
        // front_camera_video_size becomes video_size_fhd, and both rear keys are left unchanged.
        // Both keys go to the default shared preferences file through apply().
        if (this.activity.cameraSession.isFrontCamera) {
            PreferenceManager.getDefaultSharedPreferences(FunnyCameraApp.getInstance()).edit().putBoolean(
                    "change_front_video_size", true).apply();
            PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putString("front_camera_video_size",
                    "video_size_fhd").apply();
        }
        else {
            PreferenceManager.getDefaultSharedPreferences(FunnyCameraApp.getInstance()).edit().putBoolean(
                    "change_rear_video_size", true).apply();
            PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putString("rear_camera_video_size",
                    "video_size_fhd").apply();
        }

        // videoSizeChanged is cleared before applyVideoSize runs.
        this.activity.videoSizeChanged = false;
        FunnyCameraActivity.applyVideoSize(this.activity);
    }
}
