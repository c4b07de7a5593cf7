/*
 * Click handler for the purple HSL range. It selects purple in hslView, resets every chooser and
 * then lifts the purple one to alpha 255. It recolors both seek bar gradients for purple and loads
 * the sliders from purple's hslValues entry, or zeros.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.bramerel.seniorEditor.view.HSLView;

final class ColorCorrectionActivity$19 implements android.view.View.OnClickListener {
    
    final ColorCorrectionActivity activity;

    ColorCorrectionActivity$19(ColorCorrectionActivity coloractivity) {
        activity = coloractivity;
    }

    @Override
    public final void onClick(View view) {
        GradientDrawable gradientdrawable;
        activity.hslView.setCurrentRange(HSLView.colorRange.purple);
        activity.resetHslChooseButtons();
        activity.hslChoosePurple.setImageAlpha(255);
        gradientdrawable = (GradientDrawable)activity.hslHueSeekBar.getProgressDrawable();
        // The hue bar spans indigo's tip 2.5 to pink's 0.5. Purple's tip, 1.5, equals 90/60 from
        // the hue slider listener.
        activity.sizeBuffer[0] = activity.hueToColor(2.5F);
        activity.sizeBuffer[1] = activity.hueToColor(0.5F);
        gradientdrawable.setColors(activity.sizeBuffer);
        activity.hslHueSeekBar.setProgressDrawable(gradientdrawable);
        gradientdrawable = (GradientDrawable)activity.hslSaturationSeekBar.getProgressDrawable();
        activity.gradientColors[1] = activity.hueToColor(1.5F);
        gradientdrawable.setColors(activity.gradientColors);
        activity.hslSaturationSeekBar.setProgressDrawable(gradientdrawable);
        // Indexes 0 to 2 of the stored triple are the values the three slider listeners saved for
        // purple.
        float[] rangeValues = (float[])activity.hslValues.get(HSLView.colorRange.purple);
        if (rangeValues != null) {
            activity.setHslSliders(rangeValues[0], rangeValues[1], rangeValues[2]);
        } else {
            activity.setHslSliders(0.0F, 0.0F, 0.0F);
        }
    }
}
