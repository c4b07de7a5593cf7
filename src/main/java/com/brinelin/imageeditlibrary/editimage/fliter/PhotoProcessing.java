package com.brinelin.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;

/**
 * The photo filters of the native library photoprocessing. The library is not part of this
 * project's sources, so it loads only where it is installed; isLibraryLoaded tells callers
 * whether the filters can run.
 */
public final class PhotoProcessing {

    private static final boolean LOADED = load();

    private static boolean load() {
        try {
            System.loadLibrary("photoprocessing");
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    public static boolean isLibraryLoaded() {
        return LOADED;
    }

    /** Applies the library's filter number {@code filter} to a copy of bitmap. */
    public static native Bitmap applyFilter(Bitmap bitmap, int filter);
}
