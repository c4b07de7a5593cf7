/*
 * Leaves the camera screen for the homepage activity, and acts only once the camera is ready. It
 * notifies the activity and saves settings. It then writes exit-time preferences: the rear
 * exposure is cleared, the indicator index is stored, and night-scene ISO and night scene are
 * reset to auto and off. If a hold or tap recording is active, both flags are cleared and the
 * record UI, session and preview are reset before the launch.
 */
package com.valsadex.funny.main.ui;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.valsadex.funny.R;
import com.valsadex.funny.main.indicator.IndicatorState;
import com.valsadex.funny.main.privacy.CameraHomepageActivity;

final class FunnyCameraActivity$112 implements View.OnClickListener {
	
	final FunnyCameraActivity activity;
	
	FunnyCameraActivity$112 (final FunnyCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View arg0) {
		if (!FunnyCameraActivity.isCameraReady)
			return;
		activity.onLeaveCamera();
		activity.saveCurrentSettings();
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
		.remove("rear_camera_exposure").apply();
		
		// is_ratio_fs_when_exit_app is only written when leaving from indicator 2 in full-screen
		// ratio, and only ever set to true here.
		if (IndicatorState.getSelectedIndex() == 2 && FunnyCameraActivity.isFullScreenRatio) {
			PreferenceManager.getDefaultSharedPreferences(activity)
			.edit().putBoolean("is_ratio_fs_when_exit_app", true).apply();
		}
		PreferenceManager.getDefaultSharedPreferences(activity)
		.edit().putInt("indicator_select_index_when_finish", IndicatorState.getSelectedIndex()).apply();
		PreferenceManager.getDefaultSharedPreferences(activity)
		.edit().putString(
			"preference_photo_night_scene_iso_value",
			"auto").apply();
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
		.putBoolean("preference_photo_night_scene", false).apply();
		if (FunnyCameraApp.isHoldRecordingActive || FunnyCameraApp.isTapRecordingActive) {
			FunnyCameraApp.isHoldRecordingActive = false;
			FunnyCameraApp.isTapRecordingActive = false;
			activity.resetRecordButton();
			activity.hideRecordTimer();
			// The preview restart runs once unconditionally, and again after the session restart
			// when a session exists.
			activity.restartPreview();
			if (activity.cameraSession != null) {
				activity.cameraSession.restart();
				activity.restartPreview();
			}
		}
		try {
			Intent i = new Intent(activity, CameraHomepageActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Resolving first avoids starting an intent that no activity handles. Any other launch
			// failure is swallowed, so the user stays on the camera screen.
			if (activity.getPackageManager().resolveActivity(i, 0) != null) {
				activity.startActivity(i);
				activity.overridePendingTransition(R.anim.activity_homepage_in, 0);
			}
		} catch (Exception e) {
		}
	}
}
