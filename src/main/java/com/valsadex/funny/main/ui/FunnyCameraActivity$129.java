/*
 * Toggles exposure lock, using the lock button's selected state as the flag. Locking selects the
 * button, swaps its image, hides the focus, exposure and zoom views, locks exposure on the camera
 * session and shows a tip. A tap while selected hands unlocking to the activity.
 */
package com.valsadex.funny.main.ui;

import android.view.View;

import com.valsadex.funny.R;

final class FunnyCameraActivity$129 implements View.OnClickListener {
    final FunnyCameraActivity activity;


    FunnyCameraActivity$129( FunnyCameraActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onClick(View v) {
        if (!activity.exposureLockButton.isSelected()) {
            final FunnyCameraActivity activity = this.activity;
            activity.exposureLockButton.setImageResource(R.drawable.exposure_locked);
            activity.exposureLockButton.setSelected(true);
            // An existing focus lock is cleared first only when the renderer's exposure is not
            // fixed. The three views are hidden in either case.
            if (!activity.renderer.isFixedExposure) {
                if (activity.hasFocusLock()) {
                    activity.clearFocusLock();
                }
                activity.focusView.setVisibility(View.INVISIBLE);
                activity.exposureView.setVisibility(View.INVISIBLE);
                activity.zoomView.setVisibility(View.INVISIBLE);
            } else {
                activity.focusView.setVisibility(View.INVISIBLE);
                activity.exposureView.setVisibility(View.INVISIBLE);
                activity.zoomView.setVisibility(View.INVISIBLE);
            }
            activity.cameraSession.lockExposure();
            activity.showTip(activity.getResources().getString(R.string.exposure_lock));
        } else {
            activity.unlockExposure();
        }
    }
}
