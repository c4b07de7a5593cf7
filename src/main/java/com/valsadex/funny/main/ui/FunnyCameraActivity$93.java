/*
 * Click handler for the fast speed option. It moves the highlight background and black text to the
 * fast button, returns slow and normal to no background and white text, and sets speedFastSelected
 * while clearing the other two static flags.
 */
package com.valsadex.funny.main.ui;

import android.view.View;

import com.valsadex.funny.R;

final class FunnyCameraActivity$93 implements View.OnClickListener {
    final FunnyCameraActivity mainActivity;
    
    FunnyCameraActivity$93(final FunnyCameraActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
    
    @Override
    public final void onClick(final View view) {
        this.mainActivity.speedSlowButton.setBackgroundResource(0);
        this.mainActivity.speedNormalButton.setBackgroundResource(0);
        this.mainActivity.speedFastButton.setBackgroundResource(R.drawable.video_speed_item_bg);
        this.mainActivity.speedSlowButton.setTextColor(-1);
        this.mainActivity.speedNormalButton.setTextColor(-1);
        // -16777216 is opaque black as an ARGB int; the unselected buttons get -1, white.
        this.mainActivity.speedFastButton.setTextColor(-16777216);
        // Clearing the other flags keeps the three speed flags mutually exclusive.
        FunnyCameraActivity.speedSlowSelected = false;
        FunnyCameraActivity.speedNormalSelected = false;
        FunnyCameraActivity.speedFastSelected = true;
    }
}
