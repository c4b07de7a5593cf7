/*
 * Drives two shutter-hold flows that share activity state and static FunnyCameraApp flags. The
 * record flow starts with a permission check and UI cleanup, shows and enlarges the record ring,
 * then posts message 275 after 200 ms. On release it either cancels that message or stops an
 * active recording. The burst flow sets isBurstShooting and isBurstShutterHeld and sends message
 * 0, and release clears them. The release conditions match the press conditions, so each release
 * pairs with its press only if isCapturing, video mode and HDR stay the same in between.
 */
package com.valsadex.funny.main.ui;

import android.Manifest;
import android.view.View;
import android.widget.Toast;

import com.blankj.utilcode.util.PermissionUtils;
import com.base.common.toast.ToastUtils;
import com.valsadex.funny.R;
import com.valsadex.funny.main.ui.module.TakePhotoButton;

/**
 * Press-and-hold on the shutter. With isHoldToRecordMode set it takes the record path. Otherwise it
 * burst-shoots unless in video mode, HDR is on, or a capture is under way.
 */
final class FunnyCameraActivity$120 implements TakePhotoButton.OnRecordListener {
	
	final FunnyCameraActivity activity;
	
	FunnyCameraActivity$120 (final FunnyCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPressStart() {
		if (FunnyCameraApp.isHoldToRecordMode && !activity.isCapturing) {
			try {
				// A missing microphone permission triggers a request and ends the press. If the
				// check throws, a toast is shown instead and the press is also abandoned.
				if(!PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
					activity.requestAudioPermission();
					return;
				}
			} catch (Exception ex) {				
				try {
					ToastUtils.makeText(activity,R.string.microphone_permission_denied_forever_message, Toast.LENGTH_SHORT).show();
				} catch (Exception ignored) {}
				return;
			}
			try{
				if (activity.isCountdownShown()) {
					activity.cancelCountdown();
				}
				if(activity.isZoomBarShown()) {
					activity.hideZoomBar();
				}
				activity.hideSettingsPanel();
				activity.hideTransientViews();
				FunnyCameraActivity.resetRecordState();
				activity.recordRing.setVisibility(View.VISIBLE);
				// The ring scales to 1.3 only for ratios strictly between 1.8 and 1.9, and to 1.2
				// otherwise. For example, 1.85 gives 1.3, while 16:9 (1.778) and 2.0 give 1.2.
				if(FunnyCameraActivity.screenAspectRatio > 1.8 && FunnyCameraActivity.screenAspectRatio < 1.9){
					activity.recordRing.animate().scaleX(1.3f).scaleY(1.3f).setDuration(200).start();
				}else{
					activity.recordRing.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200).start();
				}
				activity.uiHandler.sendEmptyMessageDelayed(275, 200);
			} catch (Exception e) {
			}
		} else if(!activity.isVideoMode && !activity.settingValues.get(1).equals("hdr_on") && !activity.isCapturing) {
			activity.isBurstShooting = true;
			activity.hideSettingsPanel();
			FunnyCameraApp.isBurstShutterHeld = true;
			activity.uiHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public final void onPressEnd() {
		if (FunnyCameraApp.isHoldToRecordMode && !activity.isCapturing) {
			// Recording is not yet active, so the press ended early. Removing message 275 keeps
			// the delayed start from firing after release.
			if (!FunnyCameraApp.isHoldRecordingActive) {
				activity.uiHandler.removeMessages(275);
				activity.resetRecordButton();
				activity.hideRecordTimer();
				FunnyCameraActivity.resetRecordState();
			} else {
				FunnyCameraApp.isHoldRecordingActive = false;
				if(activity.recordButton != null){
					// This icon check uses only a lower bound of 1.8, unlike the 1.8 to 1.9 range
					// at press start.
					if(FunnyCameraActivity.screenAspectRatio > 1.8){
						activity.recordButton.setImageResource(R.drawable.ic_record_s8);
					}else{
						activity.recordButton.setImageResource(R.drawable.ic_record);
					}
				}
				// Holds shorter than 1200 ms or longer than 10000 ms delay cleanup until 1900 ms
				// after start. For example, a release at 800 ms waits 1100 ms. At 12000 ms the
				// delay is 1900 - 12000 = -10100, which the handler runs without waiting. Holds
				// between these limits clean up at once.
				if (System.currentTimeMillis() - activity.recordStartTime < 1200
					|| System.currentTimeMillis() - activity.recordStartTime > 10000) {
					activity.getWindow().getDecorView().postDelayed(new Runnable() {
						@Override
						public void run() {
							FunnyCameraActivity.resetRecordState();
							activity.isRecording = false;
							activity.resetRecordButton();
							activity.hideRecordTimer();
							if (activity.cameraSession != null) {
								activity.cameraSession.restart();
								activity.restartPreview();
							}
						}
					}, 1900 - (System.currentTimeMillis() - activity.recordStartTime));
				} else {
					FunnyCameraActivity.resetRecordState();
					activity.isRecording = false;
					activity.resetRecordButton();
					activity.hideRecordTimer();
					if (activity.cameraSession != null) {
						activity.cameraSession.restart();
						activity.restartPreview();
					}
				}
			}
		} else if(!activity.isVideoMode && !activity.settingValues.get(1).equals("hdr_on") && !activity.isCapturing) {
			activity.isBurstShooting = false;
			// Releasing a burst also calls stopVideoRecord before clearing the held flag.
			activity.stopVideoRecord();
			FunnyCameraApp.isBurstShutterHeld = false;
			// The burst counter is emptied and hidden, so the next burst starts from a blank
			// count.
			activity.burstCountText.setText("");
			activity.burstCountText.setVisibility(View.GONE);
		}
	}
}
