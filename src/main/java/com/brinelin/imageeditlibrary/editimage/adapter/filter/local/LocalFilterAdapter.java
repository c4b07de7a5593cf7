package com.brinelin.imageeditlibrary.editimage.adapter.filter.local;

/**
 * A filter list adapter that holds preview bitmaps, released when its tab closes.
 */
public interface LocalFilterAdapter {
    void release();
}
