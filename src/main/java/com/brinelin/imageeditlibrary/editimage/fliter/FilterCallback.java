/*
 * Declares the callbacks a filter user implements to hear status reports, the applying and
 * removing of layer, LUT and processor filters, LUT lifecycle events, and completion.
 */
package com.brinelin.imageeditlibrary.editimage.fliter;

import android.graphics.drawable.LayerDrawable;

import com.base.common.easylut.LutFilter;
import com.filter.photofilters.imageprocessors.BitmapProcessor;

/**
 * filter 回调
 */
public interface FilterCallback {

    /**
     * Reports a numeric status with a text message, apart from the per-filter events.
     */
    void onStatus(int status, String message);

    /**
     * Layer events pass a LayerDrawable, LUT events a LutFilter, and processor events a
     * BitmapProcessor, each with the same progress and alg values.
     */
    void onLayerApplied(LayerDrawable drawable, int progress, String alg);

    void onLutApplied(LutFilter lutFilter, int progress, String alg);

    void onProcessorApplied(BitmapProcessor processor, int progress, String alg);

    void onLayerRemoved(LayerDrawable drawable, int progress, String alg);
    void onLutRemoved(LutFilter lutFilter, int progress, String alg);

    /**
     * All LUT events below share one signature.
     */
    void onLutChanged(LutFilter lutFilter, int progress, String alg);

    void onLutSaved(LutFilter lutFilter, int progress, String alg);
    void onLutLoaded(LutFilter lutFilter, int progress, String alg);
    void onLutFailed(LutFilter lutFilter, int progress, String alg);
    void onLutReset(LutFilter lutFilter, int progress, String alg);
    void onLutPreview(LutFilter lutFilter, int progress, String alg);
    void onLutCleared(LutFilter lutFilter, int progress, String alg);
    void onLutUpdated(LutFilter lutFilter, int progress, String alg);
    void onLutDismissed(LutFilter lutFilter, int progress, String alg);

    /**
     * Unlike every other callback here, carries no arguments.
     */
    void onDone();
}
