/*
 * Toggles the front camera between its normal and alternate zoom: each click flips the two flags,
 * swaps the button icon and sets zoom 15 or 0 on the controller.
 */
package com.valsadex.funny.main.ui;

import android.view.View;

import com.valsadex.funny.R;
import com.valsadex.funny.main.camera.CameraController;

/**
 * 前置摄像头 1x/2x 切换按钮
 *
 */
final class FunnyCameraActivity$23 implements View.OnClickListener {
    final FunnyCameraActivity host;

    FunnyCameraActivity$23(FunnyCameraActivity _this) {
        host = _this;
    }

    @Override
    public final void onClick(View v) {
        // Nothing happens while the static isSupported flag is false.
        if (!FunnyCameraActivity.isSupported) {
            return;
        }

        if (host.isFrontNormal) {
            host.isFrontNormal = false;
            host.isFrontAlt = true;
            host.frontCameraButton
                    .setImageResource(R.drawable.ic_front_camera_faous_2x);

            CameraController controller = host.cameraSession.cameraController;
            // With no controller the flags and icon still change, but no zoom is applied.
            if (controller != null) {
                controller.setZoom(15);
            }
        } else if (host.isFrontAlt) {
            host.isFrontNormal = true;
            host.isFrontAlt = false;
            host.frontCameraButton
                    .setImageResource(R.drawable.ic_front_camera_faous_1x);

            CameraController controller = host.cameraSession.cameraController;
            if (controller != null) {
                controller.setZoom(0);
            }
        }
    }
}
