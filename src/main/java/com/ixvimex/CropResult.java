/*
 * Carries the outcome of a crop: the selection bounds, the polygon points, a size, and a slot for
 * the cropped bitmap. It also provides a static helper that cuts a block out of a bitmap.
 */
package com.ixvimex;

import android.graphics.Bitmap;
import android.graphics.Rect;

public final class CropResult {

    public Bitmap croppedBitmap;
    public Rect bounds;

    public float[] points;

    public int width;
    public int height;

    public CropResult(Rect bounds, float[] points, int width, int height) {
        this.bounds = bounds;
        this.points = points;
        this.width = width;
        this.height = height;
    }

    /**
     * The last two arguments go to Bitmap.createBitmap as width and height, not as edge
     * coordinates. For example, crop(src, 10, 20, 30, 40) takes a 30x40 block starting at (10,20),
     * then copies it to a mutable ARGB_8888 bitmap.
     */
    public static Bitmap crop(Bitmap source, int left, int top, int right, int bottom) {

        return Bitmap.createBitmap(source, left, top, right, bottom).copy(Bitmap.Config.ARGB_8888, true);
    }

}
