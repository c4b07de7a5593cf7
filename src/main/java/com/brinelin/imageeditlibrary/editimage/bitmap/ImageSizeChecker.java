package com.brinelin.imageeditlibrary.editimage.bitmap;

/**
 * Whether the size held in {@link EditSizeHolder} still fits the image: it does not when it has
 * no value or when its orientation no longer matches the held one.
 */
public final class ImageSizeChecker {
    private static int width;
    private static int height;

    public static boolean needsReset() {
        boolean reset = hasValue() && (width >= height) != (EditSizeHolder.sWidth >= EditSizeHolder.sHeight);
        width = EditSizeHolder.sWidth;
        height = EditSizeHolder.sHeight;
        return reset;
    }

    public static boolean hasValue() {
        return width != 0 && height != 0;
    }

    public static void clear() {
        width = 0;
        height = 0;
    }
}
