/*
 * Toggles the preview between 16:9 full-screen and 4:3, but only on indicator 2 with the camera
 * ready. It first closes open panels: the filter panel (clearing the tip and hint flags), the
 * beauty panel, and the more menu. It then flips the static isFullScreenRatio and applies the
 * ratio to the preview layout: 16/9 ≈ 1.778 or 4/3 ≈ 1.333. onModeChanged is called with
 * isFlingSwitch false, as for a slow scroll.
 */
package com.valsadex.funny.main.ui;

import android.view.View;

import com.valsadex.funny.R;
import com.valsadex.funny.main.indicator.IndicatorState;

final class FunnyCameraActivity$113 implements View.OnClickListener {
	
	final FunnyCameraActivity activity;
	
	FunnyCameraActivity$113 (final FunnyCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View arg0) {
		if (IndicatorState.getSelectedIndex() == 2 && FunnyCameraActivity.isCameraReady) {
			if (activity.isFilterPanelShown) {
				activity.closeFilterPanel();
				if (activity.isTipShowing) {
					activity.isTipShowing = false;
				}
				if (activity.isHintShowing) {
					activity.isHintShowing = false;
				}
			}
			if (activity.isBeautyPanelShown()) {
				activity.hideBeautyPanel();
			}
			if (activity.isMoreMenuShown) {
				// The more menu is closed by simulating a click on its button, so that button's
				// own toggle logic runs. If the button is null, this step is skipped.
				if (activity.moreMenuButton != null) {
					activity.moreMenuButton.performClick();
				}
			}

			if (!FunnyCameraActivity.isFullScreenRatio) {
				activity.ratioButton.setImageResource(R.drawable.ic_ratio_fs);
				FunnyCameraActivity.isFullScreenRatio = true;
				activity.isFlingSwitch = false;
				float ratio = 16.0f / 9;
				activity.previewLayout.setRatio(ratio);
				activity.onModeChanged();
			} else {
				activity.ratioButton.setImageResource(R.drawable.ic_ratio_4x3);
				FunnyCameraActivity.isFullScreenRatio = false;
				activity.isFlingSwitch = false;
				float ratio = 4.0f / 3;
				activity.previewLayout.setRatio(ratio);
				activity.onModeChanged();
			}
		}
	}
}
