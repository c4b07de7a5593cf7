/*
 * Routes gesture callbacks from the GL camera session to the activity. Vertical swipes first
 * dismiss hints and transient views, then pass direction code 1 (up) or 2 (down) to
 * handleVerticalSwipe. Horizontal scrolls and flings step the mode indicator forward or back.
 * Every handler is ignored while the camera is switching or a dialog is showing. Scrolls and
 * flings differ only in the isFlingSwitch value they set and the boolean they pass to selectNext
 * or selectPrevious.
 */
package com.valsadex.funny.main.ui;

import com.valsadex.funny.main.glessential.CameraSession;
import com.valsadex.funny.main.indicator.IndicatorState;

final class FunnyCameraActivity$109 implements CameraSession.OnGLEventListener {
	
	final FunnyCameraActivity activity;
	
	FunnyCameraActivity$109 (final FunnyCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSwipeUp() {
		activity.dismissHints();
		activity.hideTransientViews();
		// Swipes are also dropped while a session animation runs or before the camera is ready.
		// Any exception from handleVerticalSwipe is swallowed, so a failing swipe leaves the
		// gesture callback silently.
		if (!CameraSession.isAnimating && !activity.isSwitchingCamera && !activity.isDialogShowing) {
			try {
				if (FunnyCameraActivity.isCameraReady)
					activity.handleVerticalSwipe(1);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public final void onSwipeDown() {
		activity.dismissHints();
		activity.hideTransientViews();
		if (!CameraSession.isAnimating && !activity.isSwitchingCamera && !activity.isDialogShowing) {
			try {
				if (FunnyCameraActivity.isCameraReady)
					activity.handleVerticalSwipe(2);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public final void onScrollToNext() {
		// Index 5 is the upper bound. For example, at index 5 a scroll to next does nothing, so
		// this path never selects past 5; an open filter panel also blocks it.
		if (IndicatorState.getSelectedIndex() < 5
		   && !activity.isFilterPanelShown && !activity.isSwitchingCamera && !activity.isDialogShowing) {
			// The flag is written before onModeChanged and the selector call, so both run with it
			// already holding this gesture's kind (false for a scroll, true for a fling).
			activity.isFlingSwitch = false;
			activity.onModeChanged();
			activity.modeIndicator.selectNext(true);
		}
	}

	@Override
	public final void onScrollToPrevious() {
		// Index 0 is the lower bound, so at index 0 a scroll to previous is ignored.
		if (IndicatorState.getSelectedIndex() > 0
		   && !activity.isFilterPanelShown && !activity.isSwitchingCamera && !activity.isDialogShowing) {
			activity.isFlingSwitch = false;
			activity.onModeChanged();
			activity.modeIndicator.selectPrevious(true);
		}
	}

	@Override
	public final void onFlingToNext() {
		if (IndicatorState.getSelectedIndex() < 5
		   && !activity.isFilterPanelShown && !activity.isSwitchingCamera && !activity.isDialogShowing) {
			activity.isFlingSwitch = true;
			activity.onModeChanged();
			activity.modeIndicator.selectNext(false);
		}
	}

	@Override
	public final void onFlingToPrevious() {
		if (IndicatorState.getSelectedIndex() > 0
		   && !activity.isFilterPanelShown && !activity.isSwitchingCamera && !activity.isDialogShowing) {
			activity.isFlingSwitch = true;
			activity.onModeChanged();
			activity.modeIndicator.selectPrevious(false);
		}
	}
}
