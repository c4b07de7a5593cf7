/*
 * Listener for the third HSL slider, built like the saturation one but using channel 2 and index
 * 2. a(float, boolean) stores the value, and a() restarts the HSLView apply task with it and
 * records it for the current range.
 */
package com.bramerel.seniorEditor.lightandshadow;

import com.bramerel.seniorEditor.view.HSLView;

final class ColorCorrectionActivity$24 implements com.jaygoo.widget.a {
    
    float sliderValue;
    final ColorCorrectionActivity activity;

    ColorCorrectionActivity$24(ColorCorrectionActivity coloractivity) {
        activity = coloractivity;
    }

    @Override
    public final void a(float f, boolean flag) {
        sliderValue = f;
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
            if (hslview.channel != 2) {
                hslview.channel = 2;
                System.arraycopy(hslview.workingPixels, 0, hslview.originalPixels, 0, hslview.workingPixels.length);
            }
            hslview.applyTask = hslview.new ApplyTask();
            hslview.applyTask.execute(new Float[] {
                Float.valueOf(f)
            });
            // The triple takes indexes 0 and 1 from whatever hsvBuffer holds. Any exception in the
            // block is swallowed, and the steps after it are left undone.
            activity.hslValues.put(activity.hslView.getCurrentRange(), new float[] {
                activity.hsvBuffer[0], activity.hsvBuffer[1], sliderValue
            });
            activity.hsvBuffer[2] = sliderValue;
        }
        catch (Exception exception) { }
    }
}
