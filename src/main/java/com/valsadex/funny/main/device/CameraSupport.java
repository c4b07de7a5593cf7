/*
 * Counts the device's back-facing or front-facing cameras by asking the camera API about each
 * camera id in turn.
 */
package com.valsadex.funny.main.device;

import android.hardware.Camera;

/** Counts the device's cameras by facing. */
public final class CameraSupport {
    public static int getBackCameraCount() {
        return count(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static int getFrontCameraCount() {
        return count(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    private static int count(int facing) {
        int n = 0;
        // One info object is refilled for every id; with no cameras the loop never runs and the
        // count is 0.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) n++;
        }
        return n;
    }
}
