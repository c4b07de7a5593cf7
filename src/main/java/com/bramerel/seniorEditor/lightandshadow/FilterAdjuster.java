package com.bramerel.seniorEditor.lightandshadow;

/**
 * Drives one GPUImage filter from a slider value: the pro editor's two sliders (0 to 10) and the
 * partial brush's strength (-10 to 10), 0 leaving the image unchanged.
 */
public abstract class FilterAdjuster {
    public abstract void setPrimary(float value);

    public void setSecondary(float value) {
    }
}
