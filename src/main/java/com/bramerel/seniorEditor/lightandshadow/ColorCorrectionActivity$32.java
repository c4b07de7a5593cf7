/*
 * Selects the plain stamp tool. Clone and erase modes go off on the stamp view, the select button
 * is shown active in white, and the erase button is dimmed to grey.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.graphics.Color;
import android.view.View;

final class ColorCorrectionActivity$32 implements View.OnClickListener {
    final ColorCorrectionActivity owner;

    ColorCorrectionActivity$32(ColorCorrectionActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onClick(View view) {
        // Both flags are cleared, so picking select also leaves clone mode, which the erase
        // handler does not touch.
        this.owner.stampView.setCloneMode(false);
        this.owner.stampView.setEraseMode(false);
        this.owner.stampSelectImage.setActivated(true);
        this.owner.stampSelectText.setTextColor(Color.rgb(255, 255, 255));
        this.owner.stampEraseImage.setActivated(false);
        this.owner.stampEraseText.setTextColor(Color.rgb(76, 76, 76));
    }
}
