/*
 * Divides the slider value by 20 for the brightness filter, so 10 gives 0.5, -10 gives -0.5 and 0
 * leaves the image unchanged.
 */
package com.bramerel.seniorEditor.lightandshadow;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;

/** Brightness -0.5 to 0.5. */
public class BrightnessAdjuster extends FilterAdjuster {
    private final GPUImageBrightnessFilter filter;

    public BrightnessAdjuster(GPUImageBrightnessFilter filter) {
        this.filter = filter;
    }

    @Override
    public void setPrimary(float value) {
        filter.setBrightness(value / 20f);
    }
}
