/*
 * Toggles the stamp view's follow setting, then restyles the follow button and its label to show
 * the new state.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.graphics.Color;
import android.view.View;

import com.bramerel.seniorEditor.R;

final class ColorCorrectionActivity$33 implements View.OnClickListener {
    final ColorCorrectionActivity owner;

    ColorCorrectionActivity$33(ColorCorrectionActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onClick(View view) {
        // The old value is read before toggling, so the branch below sees the previous state. A
        // true value means follow is now off: the button is deactivated, the label grey, and the
        // text set to the unfollow string.
        boolean wasFollowing = this.owner.stampView.followEnabled;
        this.owner.stampView.setFollow(!wasFollowing);
        if (wasFollowing) {
            this.owner.stampChangeImage.setActivated(false);
            this.owner.stampChangeText.setText(R.string.stamp_unfollow);
            this.owner.stampChangeText.setTextColor(Color.rgb(76, 76, 76));
        } else {
            this.owner.stampChangeImage.setActivated(true);
            this.owner.stampChangeText.setText(R.string.stamp_follow);
            this.owner.stampChangeText.setTextColor(Color.rgb(255, 255, 255));
        }

    }
}
