/*
 * Chains a hue filter and then a saturation filter in one GPUImage group, with the hue applied
 * first. Both start at values that leave the image unchanged: 0 degrees of shift and a saturation
 * of 1. Each setter changes only its own stage, so hue and chroma can be set independently.
 */
package com.bramerel.seniorEditor.lightandshadow;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/** The hue tool's filter: a hue shift in degrees, then the chroma (saturation, 1 unchanged). */
public class HueFilter extends GPUImageFilterGroup {
    private final GPUImageHueFilter hue = new GPUImageHueFilter(0f);
    private final GPUImageSaturationFilter saturation = new GPUImageSaturationFilter(1f);

    public HueFilter() {
        addFilter(hue);
        addFilter(saturation);
    }

    public void setHueShift(float degrees) {
        hue.setHue(degrees);
    }

    public void setSaturation(float value) {
        saturation.setSaturation(value);
    }
}
