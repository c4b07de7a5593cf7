/*
 * Primary maps a slider value v to highlights of 1 - v / 10, so 0 leaves them at 1 and 10 gives 0.
 * Secondary maps v to shadows of v / 10, so 0 gives 0 and 10 gives 1.
 */
package com.bramerel.seniorEditor.lightandshadow;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;

/** Primary darkens the highlights, secondary lightens the shadows. */
public class ToneAdjuster extends FilterAdjuster {
    private final GPUImageHighlightShadowFilter filter;

    public ToneAdjuster(GPUImageHighlightShadowFilter filter) {
        this.filter = filter;
    }

    @Override
    public void setPrimary(float value) {
        filter.setHighlights(1f - value / 10f);
    }

    @Override
    public void setSecondary(float value) {
        filter.setShadows(value / 10f);
    }
}
