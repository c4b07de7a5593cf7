package com.valsadex.funny.main.ui;

import android.os.Vibrator;

import com.blankj.utilcode.util.Utils;
import com.valsadex.funny.R;
import com.valsadex.funny.main.ui.module.TakePhotoButton;
import com.valsadex.funny.main.util.DoubleClickUtils;

final class FunnyCameraActivity$118 implements TakePhotoButton.OnTapListener {
	
	final FunnyCameraActivity activity;
	
	FunnyCameraActivity$118 (final FunnyCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onTap() {
		activity.dismissHints();
		activity.hideTransientViews();
		// Fast double taps on this button are dropped entirely.
		if (!DoubleClickUtils.isFastDoubleClick(R.id.tpb)) {
			// short haptic feedback before taking the picture
			// If the vibrator is unavailable, the picture is still taken without the 2 ms pulse.
			Vibrator vibrator = (Vibrator) Utils.getApp().getSystemService("vibrator");
			if (vibrator != null) {
				vibrator.vibrate(2L);
			}
			activity.takePicture();
		}
	}
}
