package com.base.common.easylut;

import android.graphics.Bitmap;

/**
 * A colour filter given by a lookup table.
 */
public interface LutFilter {

    /** A new bitmap holding source with every pixel's colour looked up (or source itself). */
    Bitmap apply(Bitmap source);

    /** Frees the table; the filter is not used afterwards. */
    void recycle();
}
