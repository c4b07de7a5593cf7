/*
 * Click handler for the normal speed option. It highlights only the normal button with the item
 * background and black text, resets slow and fast to no background and white text, and makes
 * speedNormalSelected the only true static speed flag.
 */
package com.valsadex.funny.main.ui;

import android.view.View;

import com.valsadex.funny.R;

final class FunnyCameraActivity$92 implements View.OnClickListener {
    final FunnyCameraActivity mainActivity;
    
    FunnyCameraActivity$92(final FunnyCameraActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
    
    @Override
    public final void onClick(final View view) {
        this.mainActivity.speedSlowButton.setBackgroundResource(0);
        // A resource id of 0 on the other buttons removes their background entirely.
        this.mainActivity.speedNormalButton.setBackgroundResource(R.drawable.video_speed_item_bg);
        this.mainActivity.speedFastButton.setBackgroundResource(0);
        this.mainActivity.speedSlowButton.setTextColor(-1);
        this.mainActivity.speedNormalButton.setTextColor(-16777216);
        this.mainActivity.speedFastButton.setTextColor(-1);
        // Setting all three flags keeps exactly one speed marked as selected.
        FunnyCameraActivity.speedSlowSelected = false;
        FunnyCameraActivity.speedNormalSelected = true;
        FunnyCameraActivity.speedFastSelected = false;
    }
}
