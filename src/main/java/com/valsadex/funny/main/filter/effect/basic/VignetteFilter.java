/*
 * Black vignette centred on the image that fades in from a start radius of 0.75 − 0.45 × strength
 * out to 1; strength 0.5 gives a start of 0.525.
 */
package com.valsadex.funny.main.filter.effect.basic;

import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/** The camera's vignette: darkening from the centre outwards; strength 0.1 (faint) to 1.0 (strong). */
public class VignetteFilter extends GPUImageVignetteFilter {
    public float strength;

    public VignetteFilter(float strength) {
        super(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.75f - 0.45f * strength, 1f);
        this.strength = strength;
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Reapplies the start once the shader is set up, using the field's current strength.
        setVignetteStart(0.75f - 0.45f * strength);
    }
}
