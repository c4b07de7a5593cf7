/*
 * Saves the bitmap captured at construction as a JPEG at the given path. The confirm handler runs
 * it on its own thread for stamp results. Any existing file there is deleted first, and failures
 * are printed as stack traces.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

final class ColorCorrectionActivity$3$1 implements Runnable {
    final String path;
    final ColorCorrectionActivity$3 outer;
    final Bitmap bitmap;

    ColorCorrectionActivity$3$1(ColorCorrectionActivity$3 listener, String path) {
        this.outer = listener;
        this.path = path;
        this.bitmap = listener.owner.currentBitmap;
    }

    @Override
    public final void run() {
        int quality = 100;
        // Large images are saved at lower quality: 1500×1000 is exactly 1,500,000 pixels and gets
        // 70, while 1200×1000 stays at 100.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
