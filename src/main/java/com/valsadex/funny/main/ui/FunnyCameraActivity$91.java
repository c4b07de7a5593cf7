/*
 * Click handler for the slow video speed option. It gives only the slow button the highlight
 * background and black text, clears the other two to no background and white text, and records
 * slow in the activity's static speed flags.
 */
package com.valsadex.funny.main.ui;

import android.view.View;

import com.valsadex.funny.R;

final class FunnyCameraActivity$91 implements View.OnClickListener {
    final FunnyCameraActivity mainActivity;
    
    FunnyCameraActivity$91(final FunnyCameraActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
    
    @Override
    public final void onClick(final View view) {
        this.mainActivity.speedSlowButton.setBackgroundResource(R.drawable.video_speed_item_bg);
        this.mainActivity.speedNormalButton.setBackgroundResource(0);
        this.mainActivity.speedFastButton.setBackgroundResource(0);
        // -16777216 is opaque black and -1 opaque white as ARGB ints.
        this.mainActivity.speedSlowButton.setTextColor(-16777216);
        this.mainActivity.speedNormalButton.setTextColor(-1);
        this.mainActivity.speedFastButton.setTextColor(-1);
        // The three flags are static, so they are shared across activity instances; exactly one is
        // left true.
        FunnyCameraActivity.speedSlowSelected = true;
        FunnyCameraActivity.speedNormalSelected = false;
        FunnyCameraActivity.speedFastSelected = false;
    }
}
