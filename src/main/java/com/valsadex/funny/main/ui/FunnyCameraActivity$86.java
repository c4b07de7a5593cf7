/*
 * Handles a click on the UHD video size option. It hides videoSizePanel and shows the UHD icon.
 * The UHD item gets its selected icon and a yellow label, while the other four items get plain
 * icons and white labels. It then saves the choice and applies it.
 */
package com.valsadex.funny.main.ui;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;

import com.valsadex.funny.R;

final class FunnyCameraActivity$86 implements View.OnClickListener {
    final FunnyCameraActivity activity;

    FunnyCameraActivity$86(FunnyCameraActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.videoSizePanel.setVisibility(View.GONE);
        this.activity.videoSizeIcon.setImageResource(R.drawable.ic_video_uhd);
        this.activity.uhdIcon.setImageResource(R.drawable.ic_video_item_uhd_sel);
        this.activity.fhdIcon.setImageResource(R.drawable.ic_video_item_fhd);
        this.activity.oneToOneIcon.setImageResource(R.drawable.ic_video_item_1_1);
        this.activity.hdIcon.setImageResource(R.drawable.ic_video_item_hd);
        this.activity.vgaIcon.setImageResource(R.drawable.ic_video_item_vga);
        this.activity.uhdLabel.setTextColor(Color.YELLOW);
        this.activity.fhdLabel.setTextColor(Color.WHITE);
        this.activity.oneToOneLabel.setTextColor(Color.WHITE);
        this.activity.hdLabel.setTextColor(Color.WHITE);
        this.activity.vgaLabel.setTextColor(Color.WHITE);
        // Both calls reach the default shared preferences file, one through the app instance and
        // one through the activity. apply() updates the in-memory values at once and writes to
        // disk in the background, so a read made by applyVideoSize below would see the new values.
        PreferenceManager.getDefaultSharedPreferences(FunnyCameraApp.getInstance()).edit().putBoolean("change_rear_video_size", true).apply();
        PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putString("rear_camera_video_size",
                "video_size_uhd").apply();
        // videoSizeChanged is cleared before applyVideoSize runs.
        this.activity.videoSizeChanged = false;
        FunnyCameraActivity.applyVideoSize(this.activity);
    }
}
