/*
 * Click handler for the white balance button, toggling its option list the same way the scene
 * button does. When already selected it collapses; otherwise it opens, shows the saved white
 * balance label (auto by default), and collapses the other groups.
 */
package com.valsadex.funny.main.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.valsadex.funny.R;
import com.valsadex.funny.main.util.CameraFormatUtils;

final class FunnyCameraActivity$70 implements View.OnClickListener {
    final FunnyCameraActivity activity;
    final SharedPreferences preferences;

    FunnyCameraActivity$70(FunnyCameraActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public final void onClick(View view) {
        // The button's selected state records whether the white balance list is open.
        if (this.activity.whiteBalanceButton.isSelected()) {
            this.activity.collapseWhiteBalance();
            this.activity.valueText.setVisibility(View.INVISIBLE);
            this.activity.optionPanel.setVisibility(View.INVISIBLE);
        } else {
            this.activity.whiteBalanceButton.setSelected(true);
            this.activity.whiteBalanceIcon.setImageResource(R.drawable.ic_white_balance_slt);
            this.activity.proOverlay.setVisibility(View.GONE);
            this.activity.whiteBalanceList.setVisibility(View.VISIBLE);
            this.activity.optionPanel.setVisibility(View.VISIBLE);
            this.activity.whiteBalanceText.setTextColor(this.activity.getResources().getColor(R.color.primary_color_blue));
            this.activity.valueText.setVisibility(View.INVISIBLE);
            String str = this.preferences.getString("preference_white_balance", "auto");
            str = CameraFormatUtils.formatLabel(str);
            this.activity.valueText.setText(str);
            // Collapsing the five other groups keeps only one option list open at a time.
            this.activity.collapseIso();
            this.activity.collapseScene();
            this.activity.collapseColor();
            this.activity.collapseExposure();
            this.activity.collapseFocus();
            this.activity.setCurrentSetting(this.activity.new WhiteBalanceSetting());
        }
        // This runs on both opening and closing clicks. While whiteBalanceScrolled is false, the
        // settings strip scrolls right by one button width (a 120 px button scrolls 120 px), and
        // markWhiteBalanceScrolled is then called on every click.
        if (!this.activity.whiteBalanceScrolled)
            this.activity.proScrollView.smoothScrollBy(this.activity.whiteBalanceButton.getWidth(), 0);
        this.activity.markWhiteBalanceScrolled();
    }
}
