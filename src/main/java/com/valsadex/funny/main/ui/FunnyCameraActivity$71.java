/*
 * Click handler for the color button. When the button is already selected it closes the color
 * list; otherwise it opens the list, collapses the other five groups and makes color the current
 * setting.
 */
package com.valsadex.funny.main.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.valsadex.funny.R;
import com.valsadex.funny.main.util.CameraFormatUtils;

final class FunnyCameraActivity$71 implements View.OnClickListener {
    final FunnyCameraActivity activity;
    final SharedPreferences preferences;

    FunnyCameraActivity$71(FunnyCameraActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.colorButton.isSelected()) {
            this.activity.collapseColor();
            // Closing hides the shared value text and option panel along with collapsing color.
            this.activity.valueText.setVisibility(View.INVISIBLE);
            this.activity.optionPanel.setVisibility(View.INVISIBLE);
            return;
        }
        this.activity.colorButton.setSelected(true);
        this.activity.colorIcon.setImageResource(R.drawable.ic_color_slt);
        this.activity.proOverlay.setVisibility(View.GONE);
        this.activity.colorList.setVisibility(View.VISIBLE);
        this.activity.optionPanel.setVisibility(View.VISIBLE);
        this.activity.colorText.setTextColor(this.activity.getResources().getColor(R.color.primary_color_blue));
        this.activity.valueText.setVisibility(View.INVISIBLE);
        // The default none matches what the color listener stores, and as there it is shown as
        // standard, so an unset or none preference displays the label formatted from standard.
        String str = this.preferences.getString("preference_color", "none");
        if (str.equals("none"))
            str = "standard";
        str = CameraFormatUtils.formatLabel(str);
        this.activity.valueText.setText(str);
        // The other groups collapse so only the color list stays open.
        this.activity.collapseIso();
        this.activity.collapseScene();
        this.activity.collapseWhiteBalance();
        this.activity.collapseExposure();
        this.activity.collapseFocus();
        this.activity.setCurrentSetting(this.activity.new ColorSetting());
    }
}
