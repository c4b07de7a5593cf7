package com.valsadex.funny.main.ui;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;

import com.valsadex.funny.R;

/**
 * Selects FHD video. The popup closes, FHD is highlighted in yellow and every other size item goes
 * back to white.
 */
final class FunnyCameraActivity$87 implements View.OnClickListener {
    final FunnyCameraActivity activity;

    FunnyCameraActivity$87(FunnyCameraActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.videoSizePopup.setVisibility(View.GONE);
        this.activity.videoSizeIcon.setImageResource(R.drawable.ic_video_fhd);
        this.activity.itemUhd.setImageResource(R.drawable.ic_video_item_uhd);
        this.activity.itemFhd.setImageResource(R.drawable.ic_video_item_fhd_sel);
        this.activity.item1x1.setImageResource(R.drawable.ic_video_item_1_1);
        this.activity.itemHd.setImageResource(R.drawable.ic_video_item_hd);
        this.activity.itemVga.setImageResource(R.drawable.ic_video_item_vga);
        this.activity.textUhd.setTextColor(Color.WHITE);
        this.activity.textFhd.setTextColor(Color.YELLOW);
        this.activity.text1x1.setTextColor(Color.WHITE);
        this.activity.textHd.setTextColor(Color.WHITE);
        this.activity.textVga.setTextColor(Color.WHITE);
        // The front or rear keys are chosen from cameraManager.isFrontCamera, so cameraManager
        // must be non-null here. A change flag and the size string are saved together, and both
        // contexts read the package's default preferences file.
        if (this.activity.cameraManager.isFrontCamera) {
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

        // hasPendingSize is cleared before access$31800 runs.
        this.activity.hasPendingSize = false;
        FunnyCameraActivity.access$31800(this.activity);
    }
}
