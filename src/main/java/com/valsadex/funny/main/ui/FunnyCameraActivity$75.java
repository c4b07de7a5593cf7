/*
 * Click handler for the focus button, toggling the focus list. When already selected it collapses
 * focus and hides the value text and panel. Otherwise it opens the list, shows the saved focus
 * mode without its prefix, collapses the other groups and makes focus current.
 */
package com.valsadex.funny.main.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.valsadex.funny.R;
import com.valsadex.funny.main.util.CameraFormatUtils;

final class FunnyCameraActivity$75 implements View.OnClickListener {
    final FunnyCameraActivity activity;
    final SharedPreferences preferences;

    FunnyCameraActivity$75(FunnyCameraActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public final void onClick(View view) {
        // The button's selected state records whether the focus list is open.
        if (this.activity.focusButton.isSelected()) {
            this.activity.collapseFocus();
            this.activity.valueText.setVisibility(View.INVISIBLE);
            this.activity.optionPanel.setVisibility(View.INVISIBLE);
            return;
        }
        this.activity.focusButton.setSelected(true);
        this.activity.focusIcon.setImageResource(R.drawable.ic_focus_slt);
        this.activity.proOverlay.setVisibility(View.GONE);
        this.activity.focusList.setVisibility(View.VISIBLE);
        this.activity.optionPanel.setVisibility(View.VISIBLE);
        this.activity.focusText.setTextColor(this.activity.getResources().getColor(R.color.primary_color_blue));
        this.activity.valueText.setVisibility(View.INVISIBLE);
        // The default focus_mode_auto carries the same prefix as stored values, so stripping 11
        // characters yields auto; a stored value shorter than 11 characters would make substring
        // throw.
        String str = this.preferences.getString("preference_focus_mode", "focus_mode_auto");
        // strip the "focus_mode_" prefix
        str = str.substring(11, str.length());
        str = CameraFormatUtils.formatLabel(str);
        this.activity.valueText.setText(str);
        // The five other groups collapse so only the focus list remains open.
        this.activity.collapseIso();
        this.activity.collapseScene();
        this.activity.collapseColor();
        this.activity.collapseWhiteBalance();
        this.activity.collapseExposure();
        this.activity.setCurrentSetting(this.activity.new FocusSetting());
    }
}
