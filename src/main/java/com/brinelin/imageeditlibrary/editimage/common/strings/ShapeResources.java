package com.brinelin.imageeditlibrary.editimage.common.strings;

import android.content.Context;

import java.io.File;

/**
 * The downloaded shape frames: ShapeFrame.zip holds a ShapeFrame folder of frame images, unpacked
 * into the app's files.
 */
public final class ShapeResources {

    public static final String[] folderNames = {"ShapeFrame"};

    public static final String[] downloadUrls = {CommonStrings.defaultValue + "ShapeFrame.zip"};

    public static String getDownloadDir(Context context) {
        return context.getFilesDir().getPath();
    }

    public static boolean isDownloaded(Context context) {
        String[] files = new File(getDownloadDir(context), folderNames[0]).list();
        return files != null && files.length > 0;
    }
}
