/*
 * Saves a bitmap as PNG or JPEG to a path. Both public methods call the shared save. It creates
 * any missing parent folders, then compresses into a stream that try-with-resources closes. It
 * returns false when the folders can't be made or the write throws.
 */
package com.melvozo.squarephoto.bitmap;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap to a file path, creating its folder; true when the file was written.
 */
public final class ImageSaver {

    public static boolean savePng(Bitmap bitmap, String path) {
        return save(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    public static boolean saveJpeg(Bitmap bitmap, String path) {
        return save(bitmap, path, Bitmap.CompressFormat.JPEG);
    }

    private static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        File file = new File(path);
        File folder = file.getParentFile();
        // A bare file name has no parent, so folder creation is skipped.
        if (folder != null && !folder.exists() && !folder.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality is the highest, 100, and the result of compress is the return value.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
