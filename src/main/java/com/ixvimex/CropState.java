/*
 * Pairs a point array with a CropRegion built from it. When points is null, both points and region
 * stay null.
 */
package com.ixvimex;

import android.graphics.Bitmap;
import android.graphics.Rect;

public final class CropState {

    public CropRegion region;
    public Bitmap sourceBitmap;
    public float[] points;


    public CropState(Rect bounds, float[] points, Bitmap bitmap) {

        if(points != null) {
            this.points = points;
            this.region = new CropRegion(bounds, this.points, bitmap);
        }

    }

}
