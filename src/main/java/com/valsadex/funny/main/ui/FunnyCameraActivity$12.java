/*
 * Cycles the zoom button 1x, 2x, 3x, then back to 1x, using three booleans with exactly one set in
 * each branch. Each step updates the icon and calls setZoom with 15, 30 or 0. The click is ignored
 * unless the camera is ready, and does nothing when none of the flags is set.
 */
package com.valsadex.funny.main.ui;

import android.view.View;

import com.valsadex.funny.R;
import com.valsadex.funny.main.camera.CameraController;

final class FunnyCameraActivity$12 implements View.OnClickListener {
	
	final FunnyCameraActivity activity;
	
	FunnyCameraActivity$12 (final FunnyCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View arg0) {
		if(!FunnyCameraActivity.isCameraReady) return;
		if (activity.isZoom1x) {
			activity.isZoom1x = false;
			activity.isZoom2x = true;
			activity.isZoom3x = false;
			activity.zoomButton.setImageResource(R.drawable.ic_rear_camera_faous_2x);
			CameraController controller = activity.cameraSession.cameraController;
			if (controller != null) {
				// The flags and icon advance even when the controller is null, so the button can
				// show a zoom that was never applied.
				controller.setZoom(15);
			}
		} else if (activity.isZoom2x) {
			activity.isZoom1x = false;
			activity.isZoom2x = false;
			activity.isZoom3x = true;
			activity.zoomButton.setImageResource(R.drawable.ic_rear_camera_faous_3x);
			CameraController controller = activity.cameraSession.cameraController;
			if (controller != null) {
				controller.setZoom(30);
			}
		} else if (activity.isZoom3x) {
			activity.isZoom1x = true;
			activity.isZoom2x = false;
			activity.isZoom3x = false;
			activity.zoomButton.setImageResource(R.drawable.ic_rear_camera_faous_1x);
			CameraController controller = activity.cameraSession.cameraController;
			if (controller != null) {
				controller.setZoom(0);
			}
		}
	}
}
