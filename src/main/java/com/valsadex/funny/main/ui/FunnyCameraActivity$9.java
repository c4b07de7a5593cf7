/*
 * Runnable that sets exposure compensation to the exposure range's centre plus a step and moves
 * the exposure seek bar to that step. It does nothing if the camera session, its controller or the
 * exposure range is null, or if exposure is disabled on the activity. The camera call is made
 * while holding the controller's monitor, and only when the controller reports itself open. A
 * RuntimeException from that call becomes a short toast instead of propagating.
 */
package com.valsadex.funny.main.ui;

import android.widget.Toast;

import com.base.common.toast.ToastUtils;
import com.valsadex.funny.R;
import com.valsadex.funny.main.camera.CameraController;

final class FunnyCameraActivity$9 implements Runnable {
    final FunnyCameraActivity activity;
    /**
     * Offset from the range centre; the same number is used as the seek bar progress.
     */
    final int exposureStep;
    
    FunnyCameraActivity$9(final FunnyCameraActivity activity, final int exposureStep) {
        this.activity = activity;
        this.exposureStep = exposureStep;
    }

    @Override
    public final void run() {
        if (this.activity.cameraSession != null) {
            final CameraController cameraController = this.activity.cameraSession.cameraController;
            if (cameraController != null) {
                final CameraController.ExposureRange exposureRange = cameraController.getExposureRange();
                if (exposureRange != null && this.activity.exposureEnabled) {
                    // a step of 0 is applied as step 4
                    if (this.exposureStep == 0) {
                        // Holding the controller's monitor keeps the isOpened check and
                        // setExposure together against other code that synchronizes on the same
                        // controller.
                        synchronized (cameraController) {
                            if (cameraController.isOpened) {
                                try {
                                    // Example: with a centre of 10, a step of 0 sets exposure 14
                                    // and seek bar progress 4.
                                    cameraController.setExposure(exposureRange.center + 4);
                                } catch (RuntimeException ex) {
                                    try {
                                        // Any failure in building or showing the toast is
                                        // swallowed, so the runnable never throws from here.
                                        ToastUtils.makeText(this.activity, this.activity.getResources().getString(R.string.failed_to_adjust_exposure_compensation), Toast.LENGTH_SHORT).show();
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                        // The seek bar is moved even when the controller was closed or setExposure
                        // failed.
                        this.activity.exposureSeekBar.setProgress(4);
                    }
                    else {
                        synchronized (cameraController) {
                            if (cameraController.isOpened) {
                                try {
                                    // Example: with a centre of 0 and a step of -2, exposure
                                    // becomes -2 and the seek bar progress is also -2.
                                    cameraController.setExposure(exposureRange.center + this.exposureStep);
                                } catch (RuntimeException ex) {
                                    try {
                                        ToastUtils.makeText(this.activity, this.activity.getResources().getString(R.string.failed_to_adjust_exposure_compensation), Toast.LENGTH_SHORT).show();
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                        this.activity.exposureSeekBar.setProgress(this.exposureStep);
                    }
                }
            }
        }
    }
}
