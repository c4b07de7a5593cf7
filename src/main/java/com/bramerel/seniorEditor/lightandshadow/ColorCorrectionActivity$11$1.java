/*
 * Deferred setup for HSL mode, run from hslView's message queue after the HSL button's click
 * handler has made the views visible. It loads the activity's currentBitmap into hslView, writes
 * fixed values into the gesture Settings taken from hslViewLayout's controller, and ends with red
 * as the selected range.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.graphics.drawable.GradientDrawable;

import com.jalrevik.gesture.Settings;
import com.bramerel.seniorEditor.view.HSLView;

final class ColorCorrectionActivity$11$1 implements Runnable {
    
    final ColorCorrectionActivity$11 this$1;

    ColorCorrectionActivity$11$1(ColorCorrectionActivity$11 listener) {
        this$1 = listener;
    }

    @Override
    public final void run() {
        this$1.activity.hslView.setBitmap(this$1.activity.currentBitmap);
        Settings settings = this$1.activity.hslViewLayout.getController().m.a();
        settings.g = -1F;
        settings.o = true;
        settings.q = true;
        settings.s = true;
        settings.b().h = 2.0F;
        // When the view already reports red, both bar gradients are left untouched; otherwise they
        // get the same red colors the red chooser uses (hue bar 0.5 to 5.6666665, saturation tip
        // 6.25).
        if(this$1.activity.hslView.getCurrentRange() != HSLView.colorRange.red)
        {
            GradientDrawable gradientdrawable = (GradientDrawable)this$1.activity.hslHueSeekBar.getProgressDrawable();
            this$1.activity.sizeBuffer[0] = ColorCorrectionActivity.hueToColor(0.5F);
            this$1.activity.sizeBuffer[1] = ColorCorrectionActivity.hueToColor(5.6666665F);
            gradientdrawable.setColors(this$1.activity.sizeBuffer);
            this$1.activity.hslHueSeekBar.setProgressDrawable(gradientdrawable);
            gradientdrawable = (GradientDrawable)this$1.activity.hslSaturationSeekBar.getProgressDrawable();
            this$1.activity.gradientColors[1] = ColorCorrectionActivity.hueToColor(6.25F);
            gradientdrawable.setColors(this$1.activity.gradientColors);
            this$1.activity.hslSaturationSeekBar.setProgressDrawable(gradientdrawable);
        }
        this$1.activity.hslView.setCurrentRange(HSLView.colorRange.red);
    }
}
