/*
 * Click handler for the scene button that toggles the scene option list. A click on an already
 * selected button collapses scene and hides the value text and option panel. Otherwise it selects
 * the button, shows the scene list and panel, and loads the saved scene label (auto by default)
 * into the value text. It also collapses the other five groups and makes scene the current
 * setting.
 */
package com.valsadex.funny.main.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.valsadex.funny.R;
import com.valsadex.funny.main.util.CameraFormatUtils;

final class FunnyCameraActivity$69 implements View.OnClickListener {
    final FunnyCameraActivity activity;
    final SharedPreferences preferences;

    FunnyCameraActivity$69(FunnyCameraActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public final void onClick(View view) {
        // The button's selected state records whether the scene list is open.
        if (this.activity.sceneButton.isSelected()) {
            this.activity.collapseScene();
            this.activity.valueText.setVisibility(View.INVISIBLE);
            this.activity.optionPanel.setVisibility(View.INVISIBLE);
            return;
        }
        this.activity.sceneButton.setSelected(true);
        this.activity.sceneIcon.setImageResource(R.drawable.ic_scene_slt);
        this.activity.proOverlay.setVisibility(View.GONE);
        this.activity.sceneList.setVisibility(View.VISIBLE);
        this.activity.optionPanel.setVisibility(View.VISIBLE);
        this.activity.sceneText.setTextColor(this.activity.getResources().getColor(R.color.primary_color_blue));
        this.activity.valueText.setVisibility(View.INVISIBLE);
        // The default auto matches the raw strings the scene listener stores, and the label is
        // formatted the same way.
        String str = this.preferences.getString("preference_scene", "auto");
        str = CameraFormatUtils.formatLabel(str);
        this.activity.valueText.setText(str);
        // Collapsing the five other groups keeps only the scene list open.
        this.activity.collapseIso();
        this.activity.collapseColor();
        this.activity.collapseWhiteBalance();
        this.activity.collapseExposure();
        this.activity.collapseFocus();
        this.activity.setCurrentSetting(this.activity.new SceneSetting());
    }
}
