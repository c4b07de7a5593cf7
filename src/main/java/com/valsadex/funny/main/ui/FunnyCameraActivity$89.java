/*
 * Click handler for the 1:1 video size item, following the same steps as the HD handler. It hides
 * the size panel, puts the 1:1 icon in the main size button, and gives the 1:1 item the selected
 * drawable and yellow label while the rest stay white. It records "video_size_1_1" plus a change
 * flag for the current camera side, then clears videoSizeChanged and calls applyVideoSize.
 */
package com.valsadex.funny.main.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.valsadex.funny.R;

final class FunnyCameraActivity$89 implements View.OnClickListener {
    /**
     * Activity that owns the size panel, icons, labels and camera session touched here.
     */
    final FunnyCameraActivity mainActivity;
    
    FunnyCameraActivity$89(final FunnyCameraActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
    
    @Override
    public final void onClick(final View view) {
        this.mainActivity.videoSizePanel.setVisibility(View.GONE);
        this.mainActivity.videoSizeIcon.setImageResource(R.drawable.ic_video_1_1);
        this.mainActivity.uhdIcon.setImageResource(R.drawable.ic_video_item_uhd);
        this.mainActivity.fhdIcon.setImageResource(R.drawable.ic_video_item_fhd);
        // The _sel drawable marks 1:1 as the single chosen item; every other item is reset to its
        // plain drawable.
        this.mainActivity.oneToOneIcon.setImageResource(R.drawable.ic_video_item_1_1_sel);
        this.mainActivity.hdIcon.setImageResource(R.drawable.ic_video_item_hd);
        this.mainActivity.vgaIcon.setImageResource(R.drawable.ic_video_item_vga);
        this.mainActivity.uhdLabel.setTextColor(-1);
        this.mainActivity.fhdLabel.setTextColor(-1);
        this.mainActivity.hdLabel.setTextColor(-1);
        // -256 is opaque yellow as an ARGB int, while -1 is white, so the 1:1 label is the only
        // highlighted one.
        this.mainActivity.oneToOneLabel.setTextColor(-256);
        this.mainActivity.vgaLabel.setTextColor(-1);
        // The session's isFrontCamera flag decides between the front_ and rear_ keys. Each side
        // remembers its own size, so switching cameras keeps each choice.
        if (this.mainActivity.cameraSession.isFrontCamera) {
            final SharedPreferences.Editor appEditor = PreferenceManager.getDefaultSharedPreferences(FunnyCameraApp.getInstance()).edit();
            final String changedKey = "change_front_video_size";
            final boolean changed = true;
            // The change flag is written through the application instance's default preferences,
            // and the size value through the activity's.
            appEditor.putBoolean(changedKey, changed).apply();
            final SharedPreferences.Editor activityEditor = PreferenceManager.getDefaultSharedPreferences(this.mainActivity).edit();
            final String sizeKey = "front_camera_video_size";
            final String sizeValue = "video_size_1_1";
            activityEditor.putString(sizeKey, sizeValue).apply();
        }
        else {
            final SharedPreferences.Editor appEditor = PreferenceManager.getDefaultSharedPreferences(FunnyCameraApp.getInstance()).edit();
            final String changedKey = "change_rear_video_size";
            final boolean changed = true;
            appEditor.putBoolean(changedKey, changed).apply();
            final SharedPreferences.Editor activityEditor = PreferenceManager.getDefaultSharedPreferences(this.mainActivity).edit();
            final String sizeKey = "rear_camera_video_size";
            final String sizeValue = "video_size_1_1";
            activityEditor.putString(sizeKey, sizeValue).apply();
        }
        // Reset happens after both preference writes, so applyVideoSize reads the 1:1 value
        // already stored in memory.
        this.mainActivity.videoSizeChanged = false;
        FunnyCameraActivity.applyVideoSize(this.mainActivity);
    }
}
