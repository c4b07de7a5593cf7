package com.brinelin.imageeditlibrary.editimage.bitmap;

/**
 * The full-size width and height that the edited image stands for, kept through crops and
 * rotations so that a save can be offered at the source's resolution. 0 means unset.
 */
public final class EditSizeHolder {
    public static int sWidth;
    public static int sHeight;

    public static boolean isUnset() {
        return sWidth == 0 || sHeight == 0;
    }

    public static boolean hasValue() {
        return !isUnset();
    }

    /** Drops the held size, so that the next crop reads it again from the source file. */
    public static void reset() {
        clear();
    }

    public static void clear() {
        sWidth = 0;
        sHeight = 0;
    }

    /** A quarter turn swaps width and height. */
    public static void onRotated() {
        int width = sWidth;
        sWidth = sHeight;
        sHeight = width;
    }
}
