/*
 * Maps the colour temperature slider to a session temperature and saves the raw slider value.
 */
package com.valsadex.funny.main.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valsadex.funny.main.ui.module.ColorTemperatureSeekBar;

/**
 * 色温调整
 */
final class FunnyCameraActivity$27 implements ColorTemperatureSeekBar.OnTemperatureChangeListener {
    final FunnyCameraActivity host;

    FunnyCameraActivity$27(FunnyCameraActivity _this) {
        host = _this;
    }

    @Override
    public final void onTemperatureChanged(int value) {
        // Below 50 the scale is 3/500, and from 50 up it is 3/250: 0 gives -0.3, 50 gives 0 and
        // 100 gives 0.6.
        if (value < 50) {
            host.cameraSession.setTemperature((float) (value - 50) * 3.0f / 500.0f);
        } else {
            host.cameraSession.setTemperature((float) (value - 50) * 3.0f / 250.0f);
        }

        // The raw value is saved only while the activity is not paused.
        if (!host.isActivityPaused()) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(host);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("preference_color_temperature_value", value);
            editor.apply();
        }
    }
}
