/*
 * Turns the flash off only when a session exists, reports the flash_off option and has a
 * controller; otherwise nothing happens.
 */
package com.valsadex.funny.main.ui;

import com.valsadex.funny.main.camera.CameraController;

final class FunnyCameraActivity$56 implements Runnable {
    final FunnyCameraActivity host;

    FunnyCameraActivity$56(FunnyCameraActivity _this) {
        host = _this;
    }

    @Override
    public final void run() {
        // Checking hasOption first avoids setting a flash value the camera does not list.
        if (host.cameraSession != null) {
            if (host.cameraSession.hasOption(
                    "flash_off")) {
                CameraController controller = host.cameraSession.cameraController;
                if (controller != null) {
                    controller
                            .setFlashValue("flash_off");
                }
            }
        }
    }
}
