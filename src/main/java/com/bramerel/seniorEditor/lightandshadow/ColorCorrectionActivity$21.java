/*
 * Listener for the HSL hue slider. a(float, boolean) stores the value in sliderValue and shifts
 * the saturation bar's middle color with it. a() relies on that stored value, so it sees 0 if
 * a(float, boolean) has not run. a() replaces any pending HSLView apply task with a new one on
 * channel 0. It also records the value for the current range in hslValues and in hsvBuffer[0],
 * which the range choosers read back into the sliders.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.graphics.drawable.GradientDrawable;

import com.bramerel.seniorEditor.view.HSLView;

final class ColorCorrectionActivity$21 implements com.jaygoo.widget.a {
    
    float sliderValue;
    final ColorCorrectionActivity activity;

    ColorCorrectionActivity$21(ColorCorrectionActivity coloractivity) {
        activity = coloractivity;
    }

    @Override
    public final void a(float f, boolean flag) {
        int i = 0;
        try {
            sliderValue = f;
            HSLView.colorRange colorrange = activity.hslView.getCurrentRange();
            // hue in degrees at which the gradient of the current range starts
            switch (colorrange)
            {
            case red:
                i = 375;
                break;
            case orange:
                i = 340;
                break;
            case yellow:
                i = 305;
                break;
            case green:
                i = 270;
                break;
            case blue:
                i = 210;
                break;
            case indigo:
                i = 150;
                break;
            case purple:
                i = 90;
                break;
            case pink:
                i = 30;
                break;
            default:
                break;
            }

            GradientDrawable gradientdrawable = (GradientDrawable)activity.hslSaturationSeekBar.getProgressDrawable();
            // Dividing by 60 gives the hueToColor argument. At slider 0 each range yields the tip
            // its chooser sets, for example red 375/60 = 6.25 and pink 30/60 = 0.5, and each 60 of
            // slider lowers the argument by 1. The default case leaves i at 0, so f1 is just the
            // negated slider.
            float f1 = (float)i - sliderValue;
            // Above 376 the value is first reduced by 376: red with slider -5 gives f1 = 380 and
            // an argument of 4/60.
            if (f1 > 376F)
            {
                activity.gradientColors[1] = activity.hueToColor((f1 - 376F) / 60F);
            } else
            {
                activity.gradientColors[1] = activity.hueToColor(f1 / 60F);
            }
            gradientdrawable.setColors(activity.gradientColors);
            activity.hslSaturationSeekBar.setProgressDrawable(gradientdrawable);
        }
        catch (Exception exception)
        {
            return;
        }
        return;
    }

    @Override
    public final void a() {
        try {
            HSLView hslview = activity.hslView;
            float f = sliderValue;
            if (hslview.applyTask != null) {
                hslview.applyTask.cancel(true);
                hslview.applyTask = null;
            }
            // On a channel change workingPixels is copied over originalPixels before the new task
            // starts, so that task begins from the current working pixels rather than the older
            // originals.
            if (hslview.channel != 0) {
                hslview.channel = 0;
                System.arraycopy(hslview.workingPixels, 0, hslview.originalPixels, 0, hslview.workingPixels.length);
            }
            hslview.applyTask = hslview.new ApplyTask();
            hslview.applyTask.execute(new Float[] {
                Float.valueOf(f)
            });
            activity.hslValues.put(activity.hslView.getCurrentRange(), new float[] {
                sliderValue, activity.hsvBuffer[1], activity.hsvBuffer[2]
            });
            activity.hsvBuffer[0] = sliderValue;
        }
        catch (Exception exception) {
            return;
        }
    }
}
