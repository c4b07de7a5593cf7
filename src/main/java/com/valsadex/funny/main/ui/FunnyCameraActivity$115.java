/*
 * Toggles the beauty panel, using the button's selected state to tell whether it is open. Opening
 * hides the mode bar, shows the popup indicator and refreshes the beauty list 100 ms later.
 * Closing hides the panel and clears the tip and hint flags. Rapid repeats, keyed on the current
 * process name, are ignored.
 */
package com.valsadex.funny.main.ui;

import com.valsadex.funny.main.util.DoubleClickUtils;
import android.view.View;

import com.valsadex.funny.main.util.CameraFormatUtils;

final class FunnyCameraActivity$115 implements View.OnClickListener {
	
	final FunnyCameraActivity activity;
	
	FunnyCameraActivity$115 (final FunnyCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View arg0) {
		this.activity.dismissHints();
		this.activity.hideTransientViews();
		if(DoubleClickUtils.isFastDoubleClick(com.blankj.utilcode.util.ProcessUtils.getCurrentProcessName())) {
			return;
		}
		if (!this.activity.beautyButton.isSelected()) {
			this.activity.showBeautyPanel();
			this.activity.hideModeBar();
			this.activity.showPopupIndicator();
			// The refresh is posted 100 ms after the panel is shown, and the null check covers an
			// adapter that is absent when it fires.
			this.activity.beautyButton.postDelayed(new Runnable() {

				@Override
				public void run() {
					if(FunnyCameraActivity$115.this.activity.beautyAdapter != null) {
						FunnyCameraActivity$115.this.activity.beautyAdapter.notifyDataSetChanged();
					}
				}
			}, 100L);
		} else {
			this.activity.hideBeautyPanel();
			if (this.activity.isTipShowing) {
				this.activity.isTipShowing = false;
			}
			if (this.activity.isHintShowing) {
				this.activity.isHintShowing = false;
			}
		}
	}
}
