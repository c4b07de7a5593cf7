/*
 * Click handler for the blue HSL range. Blue becomes current in hslView and the blue chooser alone
 * is left at full alpha. Both seek bar gradients are recolored for blue, and the sliders load
 * blue's hslValues entry, or are zeroed when there is none.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.bramerel.seniorEditor.view.HSLView;

final class ColorCorrectionActivity$17 implements android.view.View.OnClickListener {
    
    final ColorCorrectionActivity activity;

    ColorCorrectionActivity$17(ColorCorrectionActivity coloractivity) {
        activity = coloractivity;
    }

    @Override
    public final void onClick(View view) {
        GradientDrawable gradientdrawable;
        activity.hslView.setCurrentRange(HSLView.colorRange.blue);
        activity.resetHslChooseButtons();
        activity.hslChooseBlue.setImageAlpha(255);
        gradientdrawable = (GradientDrawable)activity.hslHueSeekBar.getProgressDrawable();
        // The hue bar spans green's tip 4.5 to indigo's 2.5, and blue's tip 3.5 is 210/60. Setting
        // the drawable again after setColors hands the edited gradient back to the seek bar.
        activity.sizeBuffer[0] = activity.hueToColor(4.5F);
        activity.sizeBuffer[1] = activity.hueToColor(2.5F);
        gradientdrawable.setColors(activity.sizeBuffer);
        activity.hslHueSeekBar.setProgressDrawable(gradientdrawable);
        gradientdrawable = (GradientDrawable)activity.hslSaturationSeekBar.getProgressDrawable();
        activity.gradientColors[1] = activity.hueToColor(3.5F);
        gradientdrawable.setColors(activity.gradientColors);
        activity.hslSaturationSeekBar.setProgressDrawable(gradientdrawable);
        float[] rangeValues = (float[])activity.hslValues.get(HSLView.colorRange.blue);
        if (rangeValues != null) {
            activity.setHslSliders(rangeValues[0], rangeValues[1], rangeValues[2]);
        } else {
            activity.setHslSliders(0.0F, 0.0F, 0.0F);
        }
    }
}
