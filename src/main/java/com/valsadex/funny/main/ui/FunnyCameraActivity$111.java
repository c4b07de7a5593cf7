/*
 * Cycles the front-camera flash through three states: front_flash_off, then front_flash_on, then
 * front_led_on, then back to off. Each step updates frontFlashValue, the button icon, the static
 * FunnyCameraApp.isFrontFlashOn and the preference_front_flash preference. Entering front_led_on
 * turns the front LED on, and leaving it turns the LED off. The click is ignored on rapid repeats,
 * when the camera is not ready, or while the timer runs. An open filter panel is closed before the
 * state changes.
 */
package com.valsadex.funny.main.ui;

import android.preference.PreferenceManager;
import android.view.View;

import com.valsadex.funny.R;
import com.valsadex.funny.main.util.DoubleClickUtils;

final class FunnyCameraActivity$111 implements View.OnClickListener {
	
	final FunnyCameraActivity activity;
	
	FunnyCameraActivity$111 (final FunnyCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		activity.dismissHints();
		activity.hideTransientViews();
		if (DoubleClickUtils.isFastDoubleClick(FunnyCameraApp.processName))
			return;
		
		if(!FunnyCameraActivity.isCameraReady)
			return;
		if (!activity.isTimerRunning()) {
			if(activity.isFilterPanelShown) 
				activity.closeFilterPanel();
			// A frontFlashValue matching none of the three strings falls through every branch, so
			// the click changes nothing.
			if (activity.frontFlashValue.equals("front_flash_off")) {
				// isFrontFlashOn is true only in the front_flash_on state and false in both
				// others.
				FunnyCameraApp.isFrontFlashOn = true;
				activity.frontFlashValue = "front_flash_on";
				activity.frontFlashButton.setImageResource(R.drawable.ic_flash_on);
				// Each branch saves its new state at once, so the next launch restores the same
				// step of the cycle.
				final android.content.SharedPreferences.Editor editor =
				PreferenceManager.getDefaultSharedPreferences(activity).edit();

				editor.putString("preference_front_flash", "front_flash_on");
				editor.apply();
			} else if (activity.frontFlashValue.equals("front_flash_on")) {
				FunnyCameraApp.isFrontFlashOn = false;
				activity.turnOnFrontLed();
				activity.frontFlashValue = "front_led_on";
				activity.frontFlashButton.setImageResource(R.drawable.ic_led_on);
				final android.content.SharedPreferences.Editor editor =
				PreferenceManager.getDefaultSharedPreferences(activity).edit();
				editor.putString("preference_front_flash", "front_led_on");
				editor.apply();
			} else if (activity.frontFlashValue.equals("front_led_on")) {
				FunnyCameraApp.isFrontFlashOn = false;
				activity.turnOffFrontLed();
				activity.frontFlashValue = "front_flash_off";
				activity.frontFlashButton.setImageResource(R.drawable.ic_flash_off);
				final android.content.SharedPreferences.Editor editor =
				PreferenceManager.getDefaultSharedPreferences(activity).edit();
				editor.putString("preference_front_flash", "front_flash_off");
				editor.apply();
			}
		}
	}
}
