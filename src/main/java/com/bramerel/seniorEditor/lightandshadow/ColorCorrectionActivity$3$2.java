/*
 * Writes the bitmap captured at construction to the given path as a JPEG. The confirm handler runs
 * it on a background thread for repair results. A file already at the path is deleted first, and
 * every exception is swallowed without output.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.graphics.Bitmap;

import com.valsadex.funny.main.openglfilter.util.io.StreamCloser;

import java.io.File;
import java.io.FileOutputStream;

final class ColorCorrectionActivity$3$2 implements Runnable {
    final String path;
    final ColorCorrectionActivity$3 outer;
    final Bitmap bitmap;

    ColorCorrectionActivity$3$2(ColorCorrectionActivity$3 listener, String path) {
        this.outer = listener;
        this.path = path;
        this.bitmap = listener.owner.currentBitmap;
    }

    @Override
    public final void run() {
        int quality = 100;
        // For example, 2000×800 is 1,600,000 pixels, which crosses the threshold and is saved at
        // quality 70.
        if (this.bitmap.getWidth() * this.bitmap.getHeight() >= 1500000) {
            quality = 70;
        }

        File file = new File(this.path);
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            this.bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            stream.flush();
            stream.close();
        } catch (Exception ignored) {
        } finally {
            // Runs on both success and failure, so the stream is closed again through the helper
            // whatever happened above.
            StreamCloser.closeQuietly(stream);
        }
    }
}
