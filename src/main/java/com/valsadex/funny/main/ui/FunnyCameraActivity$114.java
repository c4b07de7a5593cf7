/*
 * Toggles the OSD panel. A visible panel is hidden and the tip and hint flags are cleared.
 * Otherwise the beauty and filter panels are closed, the panel is shown and its buttons are
 * initialized.
 */
package com.valsadex.funny.main.ui;

import android.view.View;

final class FunnyCameraActivity$114 implements View.OnClickListener {
	
	final FunnyCameraActivity activity;
	
	FunnyCameraActivity$114 (final FunnyCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View arg0) {
		if (activity.osdPanel != null && activity.osdPanel.getVisibility() == View.VISIBLE) {
			activity.osdPanel.setVisibility(View.GONE);
			if (activity.isTipShowing) {
				activity.isTipShowing = false;
			}
			if (activity.isHintShowing) {
				activity.isHintShowing = false;
			}
		} else {
			if (activity.isBeautyPanelShown()) {
				activity.hideBeautyPanel();
			}
			if (activity.isFilterPanelShown) {
				activity.closeFilterPanel();
			}
			if (activity.osdPanel != null) {
				activity.osdPanel.setVisibility(View.VISIBLE);
			}
			// Runs on every opening click, even when osdPanel is null.
			activity.initOsdButtons();
		}
	}
}
