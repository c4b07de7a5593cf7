package com.valsadex.funny.main.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.valsadex.funny.R;

/**
 * Click handler for the VGA entry. It closes the panel, highlights VGA and stores video_size_vga
 * for the active camera.
 */
final class FunnyCameraActivity$90 implements View.OnClickListener {
    final FunnyCameraActivity mainActivity;
    
    FunnyCameraActivity$90(final FunnyCameraActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
    
    @Override
    public final void onClick(final View view) {
        this.mainActivity.videoSizePanel.setVisibility(View.GONE);
        this.mainActivity.videoSizeIcon.setImageResource(R.drawable.ic_video_vga);
        this.mainActivity.uhdIcon.setImageResource(R.drawable.ic_video_item_uhd);
        this.mainActivity.fhdIcon.setImageResource(R.drawable.ic_video_item_fhd);
        this.mainActivity.oneToOneIcon.setImageResource(R.drawable.ic_video_item_1_1);
        this.mainActivity.hdIcon.setImageResource(R.drawable.ic_video_item_hd);
        // VGA is the only item given its "_sel" drawable. The other four get plain icons.
        this.mainActivity.vgaIcon.setImageResource(R.drawable.ic_video_item_vga_sel);
        this.mainActivity.uhdLabel.setTextColor(-1);
        this.mainActivity.fhdLabel.setTextColor(-1);
        this.mainActivity.hdLabel.setTextColor(-1);
        this.mainActivity.oneToOneLabel.setTextColor(-1);
        // Yellow (-256) marks VGA. The other labels are reset to white (-1) so no stale highlight
        // remains.
        this.mainActivity.vgaLabel.setTextColor(-256);
        if (this.mainActivity.cameraSession.isFrontCamera) {
            // The change flag is written for the active camera only, before its size key.
            final SharedPreferences.Editor appEditor = PreferenceManager.getDefaultSharedPreferences(FunnyCameraApp.getInstance()).edit();
            final String changedKey = "change_front_video_size";
            final boolean changed = true;
            appEditor.putBoolean(changedKey, changed).apply();
            final SharedPreferences.Editor activityEditor = PreferenceManager.getDefaultSharedPreferences(this.mainActivity).edit();
            final String sizeKey = "front_camera_video_size";
            final String sizeValue = "video_size_vga";
            activityEditor.putString(sizeKey, sizeValue).apply();
        }
        else {
            final SharedPreferences.Editor appEditor = PreferenceManager.getDefaultSharedPreferences(FunnyCameraApp.getInstance()).edit();
            final String changedKey = "change_rear_video_size";
            final boolean changed = true;
            appEditor.putBoolean(changedKey, changed).apply();
            final SharedPreferences.Editor activityEditor = PreferenceManager.getDefaultSharedPreferences(this.mainActivity).edit();
            final String sizeKey = "rear_camera_video_size";
            final String sizeValue = "video_size_vga";
            activityEditor.putString(sizeKey, sizeValue).apply();
        }
        // Cleared before applyVideoSize, matching the other size handlers. That call sees the flag
        // already false.
        this.mainActivity.videoSizeChanged = false;
        FunnyCameraActivity.applyVideoSize(this.mainActivity);
    }
}
