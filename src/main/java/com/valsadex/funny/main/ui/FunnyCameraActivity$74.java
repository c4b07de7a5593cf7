/*
 * Click handler for the exposure button. Its open branch shows a seek bar and indicator instead of
 * a list, and it displays the seek bar's current value rather than a saved preference. Closing
 * collapses exposure and hides the value text and panel.
 */
package com.valsadex.funny.main.ui;

import android.view.View;

import com.valsadex.funny.R;

final class FunnyCameraActivity$74 implements View.OnClickListener {
    final FunnyCameraActivity activity;

    FunnyCameraActivity$74(FunnyCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.exposureButton.isSelected()) {
            this.activity.collapseExposure();
            this.activity.valueText.setVisibility(View.INVISIBLE);
            this.activity.optionPanel.setVisibility(View.INVISIBLE);
        } else {
            this.activity.exposureButton.setSelected(true);
            this.activity.exposureIcon.setImageResource(R.drawable.ic_exposure_btn_slt);
            this.activity.proOverlay.setVisibility(View.GONE);
            this.activity.exposureSeekBar.setVisibility(View.VISIBLE);
            this.activity.optionPanel.setVisibility(View.VISIBLE);
            this.activity.exposureIndicator.setVisibility(View.VISIBLE);
            this.activity.exposureText.setTextColor(this.activity.getResources().getColor(R.color.primary_color_blue));
            this.activity.valueText.setVisibility(View.INVISIBLE);
            // getProgressFloat() is printed as Java renders a float, so zero prints as 0.0 and is
            // shortened to 0; other values such as 1.5 keep their decimals.
            String str = String.valueOf(this.activity.exposureSeekBar.getProgressFloat());
            if (str.equals("0.0"))
                str = "0";
            this.activity.valueText.setText(str);
            // The other five groups collapse so only the exposure controls stay open.
            this.activity.collapseIso();
            this.activity.collapseScene();
            this.activity.collapseColor();
            this.activity.collapseWhiteBalance();
            this.activity.collapseFocus();
            this.activity.setCurrentSetting(this.activity.new ExposureSetting());
        }
        // The strip scrolls by one button width only while exposureScrolled is false, and
        // markExposureScrolled runs after either branch.
        if (!this.activity.exposureScrolled)
            this.activity.proScrollView.smoothScrollBy(this.activity.exposureButton.getWidth(), 0);
        this.activity.markExposureScrolled();
    }
}
