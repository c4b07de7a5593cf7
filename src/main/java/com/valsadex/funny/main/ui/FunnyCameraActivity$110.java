/*
 * Handles the flash button by choosing one of three cycles from the current mode. Hints and
 * transient views are dismissed first, and rapid repeats or an unready camera end the click.
 * activity.flashValue is the shared state that each branch reads and rewrites, and the same string
 * is sent to the camera controller. Video mode toggles between off and torch. Food mode toggles
 * the same pair with its own icons and persists the torch state. Other modes cycle off, auto, on,
 * torch, and store the result under preference_flash.
 */
package com.valsadex.funny.main.ui;

import com.valsadex.funny.main.util.DoubleClickUtils;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.valsadex.funny.R;
import com.valsadex.funny.main.camera.CameraController;
import com.valsadex.funny.main.util.AlbumPathResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FunnyCameraActivity$110 implements View.OnClickListener {
	
	final FunnyCameraActivity activity;
	
	FunnyCameraActivity$110 (final FunnyCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View arg0) {
		activity.dismissHints();
		activity.hideTransientViews();
		
		if (DoubleClickUtils.isFastDoubleClick(activity.flashClickKey)) {
			return;
		}
		if (!FunnyCameraActivity.isCameraReady) {
			return;
		}
		CameraController controller = activity.cameraSession.cameraController;
		if (activity.isVideoMode) {
			// Any value other than "flash_off" switches to off, including auto or on carried over
			// from another mode.
			if (activity.flashValue.equals("flash_off")) {
				activity.flashValue = "flash_torch";
				controller.setFlashValue("flash_torch");
				activity.flashButton.setImageResource(R.drawable.ic_flash_on);
			} else {
				activity.flashValue = "flash_off";
				controller.setFlashValue("flash_off");
				activity.flashButton.setImageResource(R.drawable.ic_flash_off);
			}
		} else if (activity.isFoodMode) {
			// In food mode only a boolean is persisted, not the flash string.
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
			if (activity.flashValue.equals("flash_off")) {
				activity.flashValue = "flash_torch";
				controller.setFlashValue("flash_torch");
				activity.flashButton.setImageResource(R.drawable.ic_food_flash_torch);
				editor.putBoolean("preference_open_torch_in_food", true);
			} else {
				activity.flashValue = "flash_off";
				controller.setFlashValue("flash_off");
				activity.flashButton.setImageResource(R.drawable.ic_food_flash_off);
				editor.putBoolean("preference_open_torch_in_food", false);
			}
			editor.apply();
		} else {
			final List<String> supported_flash_values = new ArrayList<String>();
			
			supported_flash_values.add("flash_off");
			supported_flash_values.add("flash_auto");
			supported_flash_values.add("flash_on");
			supported_flash_values.add("flash_torch");

			// The list order fixes the cycle. For example, flash_auto at index 1 moves to flash_on
			// at index 2. A value missing from the list gives -1, which becomes 0, so the cycle
			// restarts at flash_off.
			final int current_index = supported_flash_values.indexOf(activity.flashValue);
			int index;
			// flash_torch sits at size() - 1 = 3, so it wraps to index 0 (flash_off).
			if (current_index != supported_flash_values.size() - 1) {
				index = current_index + 1;
			} else {
				index = 0;
			}
			final String new_flash_value = supported_flash_values.get(index);

			// If the session reports the candidate as unsupported, nothing is applied and
			// flashValue, the icon and the controller keep their old state.
			if (activity.cameraSession.isFlashValueSupported(new_flash_value)) {
				controller.setFlashValue(new_flash_value);
				Map<String, Integer> flashMap = FunnyCameraActivity.getFlashIconMap();
				activity.flashButton.setImageResource(flashMap.get(new_flash_value));
				activity.flashValue = new_flash_value;
			}

			// The preference is written even when no new value was applied, so it always mirrors
			// activity.flashValue after the click.
			final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
			editor.putString("preference_flash", activity.flashValue);
			editor.apply();
		}
	}
}
