/*
 * Maps the slider onto saturation as 1 + value / 10, so 0 leaves the image unchanged, 10 gives 2
 * and -10 gives 0, which is grey.
 */
package com.bramerel.seniorEditor.lightandshadow;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/** Saturation 0 to 2, 1 unchanged. */
public class SaturationAdjuster extends FilterAdjuster {
    private final GPUImageSaturationFilter filter;

    public SaturationAdjuster(GPUImageSaturationFilter filter) {
        this.filter = filter;
    }

    @Override
    public void setPrimary(float value) {
        filter.setSaturation(1f + value / 10f);
    }
}
