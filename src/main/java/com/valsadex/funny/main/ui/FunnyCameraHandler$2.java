/*
 * Brings the options list in line with the selected indicator index once each time
 * IndicatorState.ready is raised. Entries 9 (collage), 13 (speed) and 12 (night) of settingValues
 * are rewritten and optionsAdapter is notified after each change. Night availability and the flash
 * icon are then updated. Finally two follow-up runnables are scheduled on uiHandler.
 */
package com.valsadex.funny.main.ui;

import android.app.Fragment;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;

import com.valsadex.funny.R;
import com.valsadex.funny.main.indicator.IndicatorState;

final class FunnyCameraHandler$2
        implements Runnable {
    final FunnyCameraHandler handler;

    FunnyCameraHandler$2(FunnyCameraHandler o) {
        handler = o;
    }

    @Override
    public final void run() {
        if (IndicatorState.ready) {
            // Clearing ready first makes any repeat run of this runnable a no-op until ready is
            // set true again.
            IndicatorState.ready = false;
            // Indices 2 and 3 get "collage_off". Every other index gets "collage_useless", and the
            // collage fragment's 1x1 ratio button is clicked.
            if (IndicatorState.getSelectedIndex() != 2 && IndicatorState.getSelectedIndex() != 3) {
                handler.activity.settingValues.set(9, "collage_useless");
                handler.activity.optionsAdapter.notifyDataSetChanged();
                // If the fragment or its view is missing, the click is skipped but the list entry
                // is still changed.
                Fragment fragment = handler.activity.getFragmentManager().findFragmentById(R.id.fragment_collage);
                if (fragment != null) {
                    View v2 = fragment.getView();
                    if (v2 != null) {
                        v2.findViewById(R.id.ib_ratio_1x1).performClick();
                    }
                }
            } else {
                handler.activity.settingValues.set(9, "collage_off");
                handler.activity.optionsAdapter.notifyDataSetChanged();
            }
            // Speed is only live for indices 0 and 1 on API 21 or later, where the stored
            // preference picks on or off (default off). Everything else gets "speed_useless".
            if ((IndicatorState.getSelectedIndex() == 1) || (IndicatorState.getSelectedIndex() == 0)) {
                if (Build.VERSION.SDK_INT < 21) {
                    handler.activity.settingValues.set(13, "speed_useless");
                    handler.activity.optionsAdapter.notifyDataSetChanged();
                } else {
                    if (PreferenceManager.getDefaultSharedPreferences(handler.activity).getBoolean("preference_video_speed_value", false)) {
                        handler.activity.settingValues.set(13, "speed_on");
                        handler.activity.optionsAdapter.notifyDataSetChanged();
                    } else {
                        handler.activity.settingValues.set(13, "speed_off");
                        handler.activity.optionsAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                handler.activity.settingValues.set(13, "speed_useless");
                handler.activity.optionsAdapter.notifyDataSetChanged();
            }
            if (IndicatorState.getSelectedIndex() == 5) {
                // This check reads item 12 before it is overwritten below, so turnOffNight() runs only
                // when night was on before entering state 5.
                if (handler.activity.settingValues.get(12).equals("night_on")) {
                    handler.activity.turnOffNight();
                }
                handler.activity.settingValues.set(12, "night_useless");
                handler.activity.optionsAdapter.notifyDataSetChanged();
                // isNightAllowed mirrors entry 12: false here with "night_useless", true in the
                // other branch.
                handler.activity.isNightAllowed = false;
            } else {
                // An entry already set to "night_on" is kept as it is, and any other value becomes
                // "night_off".
                if (!handler.activity.settingValues.get(12).equals("night_on")) {
                    handler.activity.settingValues.set(12, "night_off");
                    handler.activity.optionsAdapter.notifyDataSetChanged();
                }
                handler.activity.isNightAllowed = true;
            }
            // Only index 4 skips resetState, and it shows the food flash-off icon instead of the
            // plain one.
            if (IndicatorState.getSelectedIndex() != 4) {
                handler.activity.resetState();
                if (handler.activity.flashButton != null) {
                    handler.activity.flashButton.setImageResource(R.drawable.ic_flash_off);
                }
            } else {
                if (handler.activity.flashButton != null) {
                    handler.activity.flashButton.setImageResource(R.drawable.ic_food_flash_off);
                }
            }
            // The runnable posted second has the shorter delay, so FunnyCameraHandler$2$2 is due
            // at 50 ms and FunnyCameraHandler$2$1 at 100 ms.
            handler.activity.uiHandler.postDelayed(new FunnyCameraHandler$2$1(this), 100L);
            handler.activity.uiHandler.postDelayed(new FunnyCameraHandler$2$2(this), 50L);
        }
    }
}
