/*
 * Handles zoom gestures on the shutter button. During a zoom it cancels the pending hide of the
 * zoom text and applies the factor through the controller. It shows the ratio the session reports
 * afterwards, prefixed "x ", and hides the gallery and switch-camera buttons. When the zoom ends,
 * both buttons return unless the filter panel is shown.
 */
package com.valsadex.funny.main.ui;

import android.view.View;

import com.valsadex.funny.main.camera.CameraController;
import com.valsadex.funny.main.ui.module.TakePhotoButton;
import com.valsadex.funny.main.util.CameraFormatUtils;

final class FunnyCameraActivity$119 implements TakePhotoButton.OnZoomListener {
	
	final FunnyCameraActivity activity;
	
	FunnyCameraActivity$119 (final FunnyCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onZoom(float zoomValue) {
		activity.cancelZoomHide();
		CameraController controller = activity.cameraSession.cameraController;
		if(controller != null){
			controller.setZoomFactor(zoomValue);
			// The label is read back from getZoomRatio rather than from zoomValue, so it shows
			// what the session reports.
			activity.showZoomText("x " + CameraFormatUtils.formatZoom(activity.cameraSession.getZoomRatio()));
		}
		// The buttons are hidden even when the controller is null.
		activity.galleryButton.setVisibility(View.INVISIBLE);
		activity.switchCameraButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onZoomEnd() {
		if (!activity.isFilterPanelShown) {
			activity.galleryButton.setVisibility(View.VISIBLE);
			activity.switchCameraButton.setVisibility(View.VISIBLE);
		}
	}
}
