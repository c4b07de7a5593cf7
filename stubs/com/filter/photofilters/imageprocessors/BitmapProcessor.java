package com.filter.photofilters.imageprocessors;

import android.graphics.Bitmap;

/**
 * Stand-in for the photofilters library (not served by any registry): one filter step on a
 * bitmap, handing back the result.
 */
public interface BitmapProcessor {
    Bitmap process(Bitmap bitmap);
}
