/*
 * Hands the activity's pending callback to its camera session on a deferred run, then tells the
 * session's camera controller about that callback.
 */
package com.valsadex.funny.main.ui;

import com.valsadex.funny.main.camera.CameraController;

final class AttachCameraRunnable implements Runnable {
    final FunnyCameraActivity activity;

    AttachCameraRunnable(FunnyCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The controller is only notified when tryAttach returns true; a null session or
        // controller ends the run.
        if (activity.cameraSession != null && activity.cameraSession.tryAttach(activity.pendingCallback)) {
            CameraController runtime = activity.cameraSession.cameraController;
            if (runtime != null) runtime.onAttached(activity.pendingCallback);
        }
    }
}
