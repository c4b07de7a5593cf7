package image.beauty.com.imagebeauty.utils;

import android.graphics.Bitmap;

public final class BitmapRecycler {

    /** Recycles a bitmap that is there and not recycled yet. */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
