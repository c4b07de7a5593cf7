/*
 * Click handler that only forwards the click to the activity's resetAllEdits, using the activity
 * reference it was built with.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.view.View;

final class ColorCorrectionActivity$2 implements android.view.View.OnClickListener {
    
    final ColorCorrectionActivity activity;

    ColorCorrectionActivity$2(ColorCorrectionActivity coloractivity) {
        activity = coloractivity;
    }

    @Override
    public final void onClick(View view) {
        activity.resetAllEdits();
    }
}
