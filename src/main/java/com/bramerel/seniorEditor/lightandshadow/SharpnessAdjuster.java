/*
 * Multiplies the slider value by 0.4 for the sharpen filter, so a slider value of 0 gives
 * sharpness 0 and 10 gives 4.
 */
package com.bramerel.seniorEditor.lightandshadow;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

/** Sharpness 0 to 4. */
public class SharpnessAdjuster extends FilterAdjuster {
    private final GPUImageSharpenFilter filter;

    public SharpnessAdjuster(GPUImageSharpenFilter filter) {
        this.filter = filter;
    }

    @Override
    public void setPrimary(float value) {
        filter.setSharpness(value * 0.4f);
    }
}
