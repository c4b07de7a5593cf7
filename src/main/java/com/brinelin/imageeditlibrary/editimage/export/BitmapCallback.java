package com.brinelin.imageeditlibrary.editimage.export;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

/**
 * Hands a finished bitmap (the framed image) to onBitmapLoaded on the main thread, after a copy
 * made off it; null where the copy fails.
 */
public abstract class BitmapCallback extends AsyncTask<Bitmap, Void, Bitmap> {
    /** The view matrix of the image when the task was started. */
    public Matrix imageMatrix;

    @Override
    protected Bitmap doInBackground(Bitmap... bitmaps) {
        try {
            return bitmaps[0].copy(Bitmap.Config.ARGB_8888, true);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        onBitmapLoaded(result);
    }

    public abstract void onBitmapLoaded(Bitmap result);
}
