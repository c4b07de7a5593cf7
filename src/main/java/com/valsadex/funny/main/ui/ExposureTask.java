/*
 * Applies an exposure compensation step to the open camera and then reveals the exposure controls.
 * run() reads the activity's cameraSession and its cameraController, and returns without any
 * change if either is null. Otherwise it sets the exposure to the range's center plus an offset
 * and moves exposureBar to match, where a progress of 0 is treated as offset 6. It then marks
 * flashButton selected, shows the bar, container and hint, and hides the label.
 */
package com.valsadex.funny.main.ui;

import android.view.View;

import com.base.common.toast.ToastUtils;
import com.valsadex.funny.R;
import com.valsadex.funny.main.camera.CameraController;

final class ExposureTask implements Runnable {
    final FunnyCameraActivity activity;
    final int progress;

    ExposureTask(FunnyCameraActivity o, int p) {
        this.activity = o;
        this.progress = p;
    }

    @Override
    public final void run() {
        // No session or controller means nothing changes, not even the views below.
        if (this.activity.cameraSession == null) {
            return;
        }
        CameraController cameraController = this.activity.cameraSession.cameraController;
        if (cameraController == null) {
            return;
        }
        CameraController.ExposureRange ex = cameraController.getExposureRange();
        if (ex != null) {
            // a progress of 0 moves the exposure to the default position
            if (progress == 0) {
                // Holding the controller's monitor across the isOpened check and setExposure means
                // other code synchronized on the same controller cannot run between the two.
                synchronized (cameraController) {
                    if (cameraController.isOpened) {
                        try {
                            // For example, with a center of 10 the camera gets 16 and the bar is
                            // set to 6.
                            cameraController.setExposure(ex.center + 6);
                        } catch (RuntimeException e) {
                            try {
                                // A failure becomes a toast, and any exception from showing the
                                // toast is swallowed so run still reaches the view updates below.
                                ToastUtils.makeText(activity, this.activity.getResources().getString(R.string.failed_to_adjust_exposure_compensation), 0).show();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }

                activity.exposureBar.setProgress(6);
            } else {
                synchronized (cameraController) {
                    if (cameraController.isOpened) {
                        try {
                            // For example, a center of 10 and a progress of 3 gives an exposure of
                            // 13, and the bar shows 3.
                            cameraController.setExposure(ex.center + progress);
                        } catch (RuntimeException e) {
                            try {
                                ToastUtils.makeText(activity, this.activity.getResources().getString(R.string.failed_to_adjust_exposure_compensation), 0).show();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }

                activity.exposureBar.setProgress(progress);
            }
        }

        // These view changes run whenever a controller exists, even when getExposureRange returned
        // null or setExposure threw.
        activity.flashButton.setSelected(true);
        activity.flashButton.setImageResource(R.drawable.ic_led_on);
        activity.exposureBar.setVisibility(View.VISIBLE);
        activity.exposureLabel.setVisibility(View.INVISIBLE);
        activity.exposureContainer.setVisibility(View.VISIBLE);
        activity.exposureHint.setVisibility(View.VISIBLE);
    }
}
