package com.bramerel.seniorEditor.lightandshadow;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Background writer that saves the finished repair result as a JPEG, using the same quality rule
 * as the stamp writer.
 */
final class ColorCorrectionActivity$3$2 implements Runnable {
    final String path;
    final ColorCorrectionActivity$3 outer;

    ColorCorrectionActivity$3$2(ColorCorrectionActivity$3 listener, String path) {
        this.outer = listener;
        this.path = path;
    }

    @Override
    public final void run() {
        int quality = 100;
        // At 1,500,000 pixels or more (for example 2000x750), quality drops from 100 to 70.
        if (outer.owner.currentBitmap.getWidth() * outer.owner.currentBitmap.getHeight() >= 1500000) {
            quality = 70;
        }

        File file = new File(this.path);
        if (file.exists()) {
            file.delete();
        }

        try {
            // Any exception here ends the write with no log output, unlike the stamp writer.
            FileOutputStream stream = new FileOutputStream(file);
            outer.owner.currentBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            stream.flush();
            stream.close();
        } catch (Exception ignored) {
        }
    }
}
