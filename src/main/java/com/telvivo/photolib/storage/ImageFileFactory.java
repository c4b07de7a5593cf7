/*
 * Builds a path for a new JPEG named IMG_ plus a timestamp to the second, inside a DCIM subfolder.
 * The subfolder comes from ExifHelper.useCameraFolder or, failing that, the first TextChecks test
 * that accepts the package name. A missing DCIM directory or a folder that cannot be created falls
 * back to the external storage root. Only a File object is returned; no file is written here.
 */
package com.telvivo.photolib.storage;

import android.content.Context;
import android.os.Environment;

import com.base.common.check.ExifHelper;
import com.base.common.check.TextChecks;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds new timestamped image files in the app's DCIM folder.
 */
public final class ImageFileFactory {

    /**
     * The pattern resolves to whole seconds, so calls within the same second yield the same file
     * name.
     */
    private static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    /**
     * Creates a new image file.
     * @param context the context
     * @return the new image file, or null if no folder is available
     */
    public static File createImageFile(Context context) {
        File imageFile;
        String filename = "IMG_" + timestampFormat.format(new Date()) + ".jpg";
        File dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File imageDir;
        // getExternalStoragePublicDirectory may return null, which sends the method straight to
        // the storage root fallback.
        if (dcimPath != null) {
            // Tests are tried in order and the first that passes picks the folder, so reordering
            // them can change the folder chosen.
            if (ExifHelper.useCameraFolder()) {
                imageDir = new File(dcimPath, "Camera");
            } else if (TextChecks.isInvalid(context.getPackageName())) {
                imageDir = new File(dcimPath, "one s20 camera");
            } else if (TextChecks.isAlwaysTrue(context.getPackageName())) {
                imageDir = new File(dcimPath, "funny camera");
            } else if (TextChecks.isAlwaysValid(context.getPackageName())) {
                imageDir = new File(dcimPath, "cool mi camera");
            } else if (TextChecks.isBlank(context.getPackageName())) {
                imageDir = new File(dcimPath, "one s10 camera");
            } else if (TextChecks.isHidden(context.getPackageName())) {
                imageDir = new File(dcimPath, "s20 camera");
            } else if (TextChecks.isDefault(context.getPackageName())) {
                imageDir = new File(dcimPath, "s camera 2");
            } else if (TextChecks.isEmpty(context.getPackageName())) {
                imageDir = new File(dcimPath, "funny camera");
            } else if (TextChecks.isUnset(context.getPackageName())) {
                imageDir = new File(dcimPath, "one hw camera");
            } else if (TextChecks.isPending(context.getPackageName())) {
                imageDir = new File(dcimPath, "photo editor");
            } else if (TextChecks.isLocked(context.getPackageName())) {
                imageDir = new File(dcimPath, "funny camera");
            } else {
                // When no test passes, the folder stays null and the method returns null.
                imageDir = null;
            }
            if (imageDir != null && !imageDir.isDirectory()) {
                // A plain file occupying the folder's name is removed so mkdirs can create the
                // directory in its place.
                if (imageDir.isFile()) {
                    //noinspection ResultOfMethodCallIgnored
                    imageDir.delete();
                }
                // mkdirs returns false on failure, and then the external storage root is used
                // instead.
                if (!imageDir.mkdirs()) {
                    imageDir = Environment.getExternalStorageDirectory();
                }
            }
        } else {
            imageDir = Environment.getExternalStorageDirectory();
        }
        // A folder that does not exist at this point, including a fallback root, makes the result
        // null.
        if (imageDir != null && imageDir.exists()) {
            imageFile = new File(imageDir, filename);
        } else {
            imageFile = null;
        }
        return imageFile;
    }
}
