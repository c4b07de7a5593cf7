/*
 * Click handler for the HD item in the video size chooser. It closes the chooser, marks HD alone
 * as selected in icons and label colours, and stores the choice under the preference keys of
 * whichever camera the session is using. It then has the activity apply the size. The 1:1 and VGA
 * handlers run the same steps with their own drawables, label and stored value.
 */
package com.valsadex.funny.main.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.valsadex.funny.R;

final class FunnyCameraActivity$88 implements View.OnClickListener {
    /**
     * Activity whose views, camera session and size flag this listener updates; set once in the
     * constructor.
     */
    final FunnyCameraActivity mainActivity;
    
    FunnyCameraActivity$88(final FunnyCameraActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
    
    @Override
    public final void onClick(final View view) {
        // Hiding the panel first means picking a size also closes the chooser.
        this.mainActivity.videoSizePanel.setVisibility(View.GONE);
        this.mainActivity.videoSizeIcon.setImageResource(R.drawable.ic_video_hd);
        this.mainActivity.uhdIcon.setImageResource(R.drawable.ic_video_item_uhd);
        this.mainActivity.fhdIcon.setImageResource(R.drawable.ic_video_item_fhd);
        this.mainActivity.oneToOneIcon.setImageResource(R.drawable.ic_video_item_1_1);
        // Only the HD item gets its _sel drawable, so exactly one of the five item icons looks
        // selected.
        this.mainActivity.hdIcon.setImageResource(R.drawable.ic_video_item_hd_sel);
        this.mainActivity.vgaIcon.setImageResource(R.drawable.ic_video_item_vga);
        // As ARGB ints, -1 is opaque white and -256 opaque yellow, so only the HD label ends up
        // yellow.
        this.mainActivity.uhdLabel.setTextColor(-1);
        this.mainActivity.fhdLabel.setTextColor(-1);
        this.mainActivity.hdLabel.setTextColor(-256);
        this.mainActivity.oneToOneLabel.setTextColor(-1);
        this.mainActivity.vgaLabel.setTextColor(-1);
        // Front and rear cameras keep separate size and change-flag keys, so isFrontCamera picks
        // which pair is written. cameraSession is read without a null check and must exist when
        // the item is clicked.
        if (this.mainActivity.cameraSession.isFrontCamera) {
            final SharedPreferences.Editor appEditor = PreferenceManager.getDefaultSharedPreferences(FunnyCameraApp.getInstance()).edit();
            final String changedKey = "change_front_video_size";
            final boolean changed = true;
            // apply() commits to memory at once and writes to disk in the background, so later
            // reads in this process already see the new value.
            appEditor.putBoolean(changedKey, changed).apply();
            final SharedPreferences.Editor activityEditor = PreferenceManager.getDefaultSharedPreferences(this.mainActivity).edit();
            final String sizeKey = "front_camera_video_size";
            final String sizeValue = "video_size_hd";
            activityEditor.putString(sizeKey, sizeValue).apply();
        }
        else {
            final SharedPreferences.Editor appEditor = PreferenceManager.getDefaultSharedPreferences(FunnyCameraApp.getInstance()).edit();
            final String changedKey = "change_rear_video_size";
            final boolean changed = true;
            appEditor.putBoolean(changedKey, changed).apply();
            final SharedPreferences.Editor activityEditor = PreferenceManager.getDefaultSharedPreferences(this.mainActivity).edit();
            final String sizeKey = "rear_camera_video_size";
            final String sizeValue = "video_size_hd";
            activityEditor.putString(sizeKey, sizeValue).apply();
        }
        // The flag is cleared and the preferences written before applyVideoSize is called.
        this.mainActivity.videoSizeChanged = false;
        FunnyCameraActivity.applyVideoSize(this.mainActivity);
    }
}
