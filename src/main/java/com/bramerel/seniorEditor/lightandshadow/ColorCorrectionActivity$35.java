/*
 * Switches the stamp tool to erase. Erase mode is set on the view, and the erase button is
 * highlighted while select is dimmed.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.graphics.Color;
import android.view.View;

final class ColorCorrectionActivity$35 implements View.OnClickListener {
    final ColorCorrectionActivity owner;

    ColorCorrectionActivity$35(ColorCorrectionActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onClick(View view) {
        // Clone mode is left as it was; only the select handler clears it.
        this.owner.stampView.setEraseMode(true);
        this.owner.stampSelectImage.setActivated(false);
        this.owner.stampSelectText.setTextColor(Color.rgb(76, 76, 76));
        this.owner.stampEraseImage.setActivated(true);
        this.owner.stampEraseText.setTextColor(Color.rgb(255, 255, 255));
    }
}
