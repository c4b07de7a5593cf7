package com.bramerel.seniorEditor.lightandshadow;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Background writer that saves the finished stamp result as a JPEG at the path stored in the edit
 * record.
 */
final class ColorCorrectionActivity$3$1 implements Runnable {
    final String path;
    final ColorCorrectionActivity$3 outer;

    ColorCorrectionActivity$3$1(ColorCorrectionActivity$3 listener, String path) {
        this.outer = listener;
        this.path = path;
    }

    @Override
    public final void run() {
        int quality = 100;
        // Images of 1,500,000 pixels or more are saved at quality 70 (for example 1500x1000).
        // Smaller images keep quality 100.
        if (outer.owner.currentBitmap.getWidth() * outer.owner.currentBitmap.getHeight() >= 1500000) {
            quality = 70;
        }

        File file = new File(this.path);
        if (file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream stream = new FileOutputStream(file);
            try {
                outer.owner.currentBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                stream.flush();
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            // Write errors are only logged. The edit record keeps the path either way.
            e.printStackTrace();
        }
    }
}
