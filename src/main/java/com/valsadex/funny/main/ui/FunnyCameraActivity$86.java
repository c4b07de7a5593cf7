package com.valsadex.funny.main.ui;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;

import com.valsadex.funny.R;

/**
 * Selects UHD video. The popup closes, UHD is highlighted in yellow and every other size item goes
 * back to white.
 */
final class FunnyCameraActivity$86 implements View.OnClickListener {
    final FunnyCameraActivity activity;

    FunnyCameraActivity$86(FunnyCameraActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.videoSizePopup.setVisibility(View.GONE);
        this.activity.videoSizeIcon.setImageResource(R.drawable.ic_video_uhd);
        this.activity.itemUhd.setImageResource(R.drawable.ic_video_item_uhd_sel);
        this.activity.itemFhd.setImageResource(R.drawable.ic_video_item_fhd);
        this.activity.item1x1.setImageResource(R.drawable.ic_video_item_1_1);
        this.activity.itemHd.setImageResource(R.drawable.ic_video_item_hd);
        this.activity.itemVga.setImageResource(R.drawable.ic_video_item_vga);
        this.activity.textUhd.setTextColor(Color.YELLOW);
        this.activity.textFhd.setTextColor(Color.WHITE);
        this.activity.text1x1.setTextColor(Color.WHITE);
        this.activity.textHd.setTextColor(Color.WHITE);
        this.activity.textVga.setTextColor(Color.WHITE);
        // UHD is always saved under the rear-camera keys, whatever camera is active. Both contexts
        // read the package's default preferences file.
        PreferenceManager.getDefaultSharedPreferences(FunnyCameraApp.getInstance()).edit().putBoolean("change_rear_video_size", true).apply();
        PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putString("rear_camera_video_size",
                "video_size_uhd").apply();
        // hasPendingSize is cleared before access$31800 runs.
        this.activity.hasPendingSize = false;
        FunnyCameraActivity.access$31800(this.activity);
    }
}
