package com.base.common.easylut;

import android.graphics.Bitmap;

/**
 * The "no filter" entry: hands the source back unchanged.
 */
public class EmptyLutFilter implements LutFilter {

    @Override
    public Bitmap apply(Bitmap source) {
        return source;
    }

    @Override
    public void recycle() {
    }
}
