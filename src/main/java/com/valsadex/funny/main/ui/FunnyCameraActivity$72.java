/*
 * Click handler for the ISO button, toggling the ISO list. When already selected it collapses ISO
 * and hides the value text and panel; otherwise it opens the list, shows the saved ISO label,
 * collapses the others and makes ISO current.
 */
package com.valsadex.funny.main.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.valsadex.funny.R;
import com.valsadex.funny.main.util.CameraFormatUtils;

final class FunnyCameraActivity$72 implements View.OnClickListener {
    final FunnyCameraActivity activity;
    final SharedPreferences preferences;

    FunnyCameraActivity$72(FunnyCameraActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public final void onClick(View view) {
        // The button's selected state records whether the ISO list is open.
        if (this.activity.isoButton.isSelected()) {
            this.activity.collapseIso();
            this.activity.valueText.setVisibility(View.INVISIBLE);
            this.activity.optionPanel.setVisibility(View.INVISIBLE);
            return;
        }
        this.activity.isoButton.setSelected(true);
        this.activity.isoIcon.setImageResource(R.drawable.ic_iso_slt);
        this.activity.proOverlay.setVisibility(View.GONE);
        this.activity.isoList.setVisibility(View.VISIBLE);
        this.activity.optionPanel.setVisibility(View.VISIBLE);
        this.activity.isoText.setTextColor(this.activity.getResources().getColor(R.color.primary_color_blue));
        this.activity.valueText.setVisibility(View.INVISIBLE);
        // Falls back to auto when no ISO was saved, matching the raw strings the ISO listener
        // stores.
        String str = this.preferences.getString("preference_iso", "auto");
        str = CameraFormatUtils.formatLabel(str);
        this.activity.valueText.setText(str);
        // Scene, color, white balance, exposure and focus all collapse, so only the ISO list
        // remains open.
        this.activity.collapseScene();
        this.activity.collapseColor();
        this.activity.collapseWhiteBalance();
        this.activity.collapseExposure();
        this.activity.collapseFocus();
        this.activity.setCurrentSetting(this.activity.new IsoSetting());
    }
}
