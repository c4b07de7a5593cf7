/*
 * Handles the pro-mode button. A click while the timer runs only cancels the timer. With night
 * mode on, the click only offers to turn night mode off. Otherwise, if the device supports pro
 * mode and the indicator is at 5, the normal top bar, bottom menu and mode selector are hidden and
 * the pro layout is shown. The pro panel either slides up or, if already shown, fades its overlay
 * in.
 */
package com.valsadex.funny.main.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.RelativeLayout;

import com.valsadex.funny.R;
import com.valsadex.funny.main.indicator.IndicatorState;

import java.util.List;

final class FunnyCameraActivity$116 implements View.OnClickListener {
	
	final FunnyCameraActivity activity;
	
	FunnyCameraActivity$116 (final FunnyCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		activity.resetAutoHide();
		if (activity.isTimerRunning()) {
			activity.cancelTimer();
			return;
		}
		List<String> values = activity.settingValues;
		// Setting slot 12 holds the night state, so settingValues must have at least 13 entries.
		if (values.get(12).equals("night_on")) {
			activity.turnOffNightModeDialog();
			return;
		}
		if (FunnyCameraActivity.isProModeSupported()) {
			activity.hideFilterList();
			if (IndicatorState.getSelectedIndex() == 5) {
				activity.topBar.setVisibility(View.INVISIBLE);
				activity.bottomMenu.setVisibility(View.GONE);
				activity.modeSelector.setVisibility(View.INVISIBLE);
				activity.turnOnProModeView();
				
				final RelativeLayout proView = (RelativeLayout) activity.findViewById(R.id.pro_mode);
				proView.setVisibility(View.VISIBLE);
				
				// The panel's laid-out height is the starting translationY, so it begins one full
				// height below its rest position and slides to 0 over 600 ms. A height of 0 gives
				// no visible slide.
				final float proViewBottom = activity.proPanel.getHeight();
				if (!activity.isProPanelShown) {
					final ObjectAnimator proViewAnim = ObjectAnimator.ofFloat(activity.proPanel,
							"translationY", proViewBottom, 0);
	
					proViewAnim.setDuration(600);
					proViewAnim.start();
					// The settings bar is hidden while the panel slides in.
					activity.proSettingsBar.setVisibility(View.GONE);
				}
				else {
					ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(activity.proOverlay, "alpha", 0.0f, 1.0f);
					alphaAnim.setDuration(400);
					alphaAnim.start();
					// The listener is added after start, but the end event comes later, so the
					// settings bar appears only after the 400 ms fade completes.
					alphaAnim.addListener(new AnimatorListenerAdapter() {
	                    @Override
	                    public void onAnimationEnd(Animator animation) {
	                        super.onAnimationEnd(animation);
	                        activity.proSettingsBar.setVisibility(View.VISIBLE);
	                    }
	                });
				}
			}
		}
	}
}
