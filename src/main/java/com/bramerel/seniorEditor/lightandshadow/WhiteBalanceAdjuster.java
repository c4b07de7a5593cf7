package com.bramerel.seniorEditor.lightandshadow;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/** Primary is the temperature (5000 K at 0, 200 K a step), secondary the tint. */
public class WhiteBalanceAdjuster extends FilterAdjuster {
    private final GPUImageWhiteBalanceFilter filter;

    public WhiteBalanceAdjuster(GPUImageWhiteBalanceFilter filter) {
        this.filter = filter;
    }

    @Override
    public void setPrimary(float value) {
        filter.setTemperature(5000f + value * 200f);
    }

    @Override
    public void setSecondary(float value) {
        filter.setTint(value * 20f);
    }
}
