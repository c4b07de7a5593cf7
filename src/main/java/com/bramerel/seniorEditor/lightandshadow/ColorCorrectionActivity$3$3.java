/*
 * Writes the captured bitmap to the given path as a JPEG. The confirm handler runs it on its own
 * thread for partial-paint results. It uses quality 70 at 1,500,000 pixels or more and 100 below,
 * replaces any file already there, and closes the stream in a finally block. Exceptions are
 * dropped without logging.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

final class ColorCorrectionActivity$3$3 implements Runnable {
    final String path;
    final ColorCorrectionActivity$3 outer;
    final Bitmap bitmap;

    ColorCorrectionActivity$3$3(ColorCorrectionActivity$3 listener, String path) {
        this.outer = listener;
        this.path = path;
        this.bitmap = listener.owner.currentBitmap;
    }

    @Override
    public final void run() {
        int quality = 100;
        if (this.bitmap.getWidth() * this.bitmap.getHeight() >= 1500000) {
            quality = 70;
        }

        File file = new File(this.path);
        if (file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream stream = new FileOutputStream(file);
            try {
                this.bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                stream.flush();
            } finally {
                stream.close();
            }
        } catch (Exception ignored) {
        }
    }
}
