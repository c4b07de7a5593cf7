package com.bramerel.seniorEditor.lightandshadow;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Background writer that saves the finished partial-paint result as a JPEG, using the same quality
 * rule as the other writers.
 */
final class ColorCorrectionActivity$3$3 implements Runnable {
    final String path;
    final ColorCorrectionActivity$3 outer;

    ColorCorrectionActivity$3$3(ColorCorrectionActivity$3 listener, String path) {
        this.outer = listener;
        this.path = path;
    }

    @Override
    public final void run() {
        int quality = 100;
        // At 1,500,000 pixels or more (for example 1500x1000), quality drops from 100 to 70.
        if (outer.owner.currentBitmap.getWidth() * outer.owner.currentBitmap.getHeight() >= 1500000) {
            quality = 70;
        }

        File file = new File(this.path);
        if (file.exists()) {
            file.delete();
        }

        try {
            // Any exception ends the write with no log output.
            FileOutputStream stream = new FileOutputStream(file);
            try {
                outer.owner.currentBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                stream.flush();
            } finally {
                stream.close();
            }
        } catch (Exception ignored) {
        }
    }
}
