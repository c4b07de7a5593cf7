package com.valsadex.funny.main.sticker;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** One sticker on the preview: its image and where it is drawn. */
public class StickerItem {
    public final Bitmap bitmap;
    public final Matrix matrix = new Matrix();

    public StickerItem(Bitmap bitmap, float centerX, float centerY) {
        this.bitmap = bitmap;
        matrix.setTranslate(centerX - bitmap.getWidth() / 2f, centerY - bitmap.getHeight() / 2f);
    }

    /** Turns the sticker about its centre. */
    public void rotate(int degrees) {
        float[] c = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(c);
        matrix.postRotate(degrees, c[0], c[1]);
    }
}
