/*
 * Finishes a mode change when the indicator scroller settles. Only when IndicatorState.isEnabled
 * and isChanging are both true does it clear isChanging, run setup for the stored
 * IndicatorState.getSelectedIndex(), rewrite settingValues entries 9, 13 and 12 and refresh
 * optionsAdapter. It then posts FunnyCameraActivity$81$1 at 300 ms and FunnyCameraActivity$81$2 at
 * 350 ms on uiHandler; these finish the view changes and then close the switch by clearing
 * isEnabled.
 */
package com.valsadex.funny.main.ui;

import android.app.Fragment;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;

import com.valsadex.funny.R;
import com.valsadex.funny.main.indicator.IndicatorScroller;
import com.valsadex.funny.main.indicator.IndicatorState;

final class FunnyCameraActivity$81 implements IndicatorScroller.ScrollListener {
    final FunnyCameraActivity activity;

    FunnyCameraActivity$81(FunnyCameraActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onScrollSettled() {
        if (IndicatorState.isEnabled && IndicatorState.isChanging) {
            // isChanging is cleared first, so a repeated settle callback for the same change does
            // nothing.
            IndicatorState.isChanging = false;
            this.activity.clearModeState();
            // Modes 0 and 1 get no call here. Modes 2, 3 and 5 call updateModeUi(), modes 3 and 4
            // release front mode on a front-facing camera, mode 4 calls updateFilterUi(), and mode
            // 5 turns on the pro view.
            if (IndicatorState.getSelectedIndex() == 2) {
                this.activity.updateModeUi();
            }
            else {
                if (IndicatorState.getSelectedIndex() == 3) {
                    this.activity.updateModeUi();
                    if (this.activity.isFrontFacing()) {
                        this.activity.releaseFrontMode();
                    }
                }
                else if (IndicatorState.getSelectedIndex() == 4) {
                    if (this.activity.isFrontFacing()) {
                        this.activity.releaseFrontMode();
                    }

                    this.activity.updateFilterUi();
                }
                else if (IndicatorState.getSelectedIndex() == 5) {
                    this.activity.updateModeUi();
                    this.activity.turnOnProModeView();
                }
            }

            // Entry 9 becomes collage_off only in modes 2 and 3. Elsewhere it becomes
            // collage_useless, and if the collage fragment and its view exist, the 1x1 ratio
            // button inside it is clicked.
            if (IndicatorState.getSelectedIndex() != 2 && IndicatorState.getSelectedIndex() != 3) {
                this.activity.settingValues.set(9, "collage_useless");
                this.activity.optionsAdapter.notifyDataSetChanged();
                Fragment fragment = this.activity.getFragmentManager().findFragmentById(R.id.fragment_collage);
                if (fragment != null) {
                    View view = fragment.getView();
                    if (view != null) {
                        view.findViewById(R.id.ib_ratio_1x1).performClick();
                    }
                }
            }
            else {
                this.activity.settingValues.set(9, "collage_off");
                this.activity.optionsAdapter.notifyDataSetChanged();
            }

            // Entry 13 follows the speed preference only in modes 0 and 1 on API 21 or later. For
            // example, mode 1 on API 23 with the key unset gives speed_off, and the same mode on
            // API 19 gives speed_useless.
            if (IndicatorState.getSelectedIndex() != 1 && IndicatorState.getSelectedIndex() != 0) {
                this.activity.settingValues.set(13, "speed_useless");
                this.activity.optionsAdapter.notifyDataSetChanged();
            }
            else if (Build.VERSION.SDK_INT >= 21) {
                if (PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("preference_video_speed_value",
                        false)) {
                    this.activity.settingValues.set(13, "speed_on");
                    this.activity.optionsAdapter.notifyDataSetChanged();
                }
                else {
                    this.activity.settingValues.set(13, "speed_off");
                    this.activity.optionsAdapter.notifyDataSetChanged();
                }
            }
            else {
                this.activity.settingValues.set(13, "speed_useless");
                this.activity.optionsAdapter.notifyDataSetChanged();
            }

            // Mode 5 turns night off through turnOffNight() if it was on, then marks it useless and
            // blocks it. Other modes keep "night_on" and turn any other value into "night_off".
            if (IndicatorState.getSelectedIndex() == 5) {
                if (this.activity.settingValues.get(12).equals("night_on")) {
                    this.activity.turnOffNight();
                }

                this.activity.settingValues.set(12, "night_useless");
                this.activity.optionsAdapter.notifyDataSetChanged();
                this.activity.isNightAllowed = false;
            }
            else {
                if (!this.activity.settingValues.get(12).equals("night_on")) {
                    this.activity.settingValues.set(12, "night_off");
                    this.activity.optionsAdapter.notifyDataSetChanged();
                }

                this.activity.isNightAllowed = true;
            }

            // updateModeUi() runs again for every mode except 4, after the setting updates. Mode 4
            // puts the food flash icon on the front flash button instead of ic_flash_off.
            if (IndicatorState.getSelectedIndex() != 4) {
                this.activity.updateModeUi();
                if (this.activity.frontFlashButton != null) {
                    this.activity.frontFlashButton.setImageResource(R.drawable.ic_flash_off);
                }
            }
            else {
                if (this.activity.frontFlashButton != null) {
                    this.activity.frontFlashButton.setImageResource(R.drawable.ic_food_flash_off);
                }
            }

            // FunnyCameraActivity$81$1 at 300 ms runs before FunnyCameraActivity$81$2 at 350 ms,
            // whose removeCallbacksAndMessages(null) then empties uiHandler's queue.
            this.activity.uiHandler.postDelayed(new FunnyCameraActivity$81$1(this), 300L);
            this.activity.uiHandler.postDelayed(new FunnyCameraActivity$81$2(this), 350L);
        }
    }
}
