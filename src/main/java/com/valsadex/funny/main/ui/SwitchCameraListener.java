/*
 * Click handler for the switch camera button. With the indicator at index 1 it switches to the
 * back camera; otherwise it resets the button icon and, when switch animation is enabled, sets
 * camera mode 0.
 */
package com.valsadex.funny.main.ui;

import android.view.View;

import com.valsadex.funny.R;
import com.valsadex.funny.main.indicator.IndicatorState;
import com.valsadex.funny.main.util.DoubleClickUtils;

final class SwitchCameraListener implements android.view.View.OnClickListener {
    final FunnyCameraActivity outer;

    SwitchCameraListener(FunnyCameraActivity activity) {
        outer = activity;
    }

    @Override
    public final void onClick(View view) {
        // Touch state and animations are cleared even for debounced clicks, because the debounce
        // check comes after.
        outer.clearTouchState();
        outer.cancelAnimations();
        boolean fastClick = DoubleClickUtils.isFastDoubleClick(R.id.switch_camera);
        if (!fastClick) {
            boolean hasIndicator = outer.hasIndicator;
            if (hasIndicator) {
                int state = IndicatorState.getSelectedIndex();
                // Index 1 returns early, skipping the icon and mode changes below.
                if (state == 1) {
                    outer.switchToBackCamera();
                    return;
                }
            }

            outer.switchCameraButton.setImageResource(R.drawable.switch_camera_icon);
            // Any exception from setCameraMode is swallowed, leaving the icon already updated.
            try {
                boolean useAnimation = FunnyCameraActivity.useSwitchAnimation;
                if (useAnimation) FunnyCameraActivity.setCameraMode(outer, 0);
            } catch (Exception e) {
            }
        }

    }
}
