/*
 * Holds a polygon selection on a source bitmap: points as interleaved x,y pairs, their bounding
 * rect, and an ALPHA_8 mask of the filled polygon. It also holds a rect grown by twice the bounds'
 * size on each side, clamped to the bitmap. For bounds (100,100,150,120) on a 400x300 source, with
 * width 50 and height 20, the expanded rect is (0,60,250,160).
 */
package com.ixvimex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public final class CropRegion {

    public int selectedIndex;
    public int selectedCount;
    public float[] points;
    /**
     * Same size as bounds; polygon pixels are opaque and all others are transparent.
     */
    Bitmap mask;

    public Rect bounds;
    public Rect expandedBounds;

    public CropRegion(Rect bounds, float[] points, Bitmap source) {
        this.points = points;
        this.bounds = bounds;

        int w=source.getWidth();
        int h=source.getHeight();

        // Built from the unexpanded bounds, so mask pixel (0,0) lines up with bounds.left and
        // bounds.top.
        mask = createMask(this.bounds, this.points);

        // grow the bounds by twice their size on every side, clamped to the source bitmap
        int x10 = Math.max(0, bounds.left - (bounds.width() * 2));
        int y10 = Math.max(0, bounds.top - (bounds.height() * 2));

        int x11 = bounds.right + (bounds.width() * 2);
        int y11 = bounds.bottom + (bounds.height() * 2);

        x11 = x11 <= w ? x11 : w;
        y11 = y11 <= h ? y11 : h;

        // Keeps the right and bottom edges at 0 or more when the bounds lie entirely at negative
        // coordinates.
        x11 = x11 >= 0 ? x11 : 0;
        y11 = y11 >= 0 ? y11 : 0;

        this.expandedBounds = new Rect(x10, y10, x11, y11);

    }

    private static Bitmap createMask(Rect bounds, float[] ptArr) {

        // A zero-width or zero-height bounds makes Bitmap.createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);

        Path path = new Path();

        // Reads the points in pairs, so the array length must be even or the last index read is
        // out of range. An empty array leaves the path empty and the mask fully transparent.
        for (int i = 0; i < ptArr.length; i += 2) {

            if (i == 0) {
                // Points are shifted by the bounds' top-left corner into mask coordinates; a point
                // at (120,110) with bounds starting at (100,100) lands at (20,10).
                path.moveTo(ptArr[i] - bounds.left, ptArr[i + 1] - bounds.top);
            } else {
                path.lineTo(ptArr[i] - bounds.left, ptArr[i + 1] - bounds.top);
            }
        }

        // Closing the path joins the last point back to the first before filling.
        path.close();
        canvas.drawPath(path, paint);

        return bitmap;
    }

}
