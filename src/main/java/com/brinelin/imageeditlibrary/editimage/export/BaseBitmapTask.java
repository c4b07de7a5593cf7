package com.brinelin.imageeditlibrary.editimage.export;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

/**
 * Draws a tool's overlay (stickers, text, strokes) onto a copy of the image. The overlay is laid
 * out in view coordinates; {@link #imageMatrix} is the image view's matrix (image to view), and
 * the draw hook gets its inverse, which maps the overlay onto the image.
 */
public abstract class BaseBitmapTask extends AsyncTask<Bitmap, Void, Bitmap> {

    public Matrix imageMatrix;

    public abstract void drawOverlay(Canvas canvas, Matrix canvasMatrix);

    public abstract void onBitmapLoaded(Bitmap result);

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        try {
            Bitmap result = params[0].copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(result);
            Matrix inverse = new Matrix();
            if (imageMatrix != null) {
                imageMatrix.invert(inverse);
            }
            drawOverlay(canvas, inverse);
            return result;
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        onResult(result);
    }

    protected void onResult(Bitmap result) {
        onBitmapLoaded(result);
    }
}
