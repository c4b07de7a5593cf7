/*
 * Maps each background pack index to a folder named after its download key inside the app's files
 * folder, and tells whether that pack is present. downloadKeys and downloadUrls are parallel by
 * index; each URL is CommonStrings.defaultValue followed by the key and ".zip".
 */
package com.brinelin.imageeditlibrary.editimage.common.strings;

import android.content.Context;

import java.io.File;

/**
 * The downloaded background packs: 0 dream (ByTypeOne), 1 light (ByTypeThree), 2 graphic
 * (ByTypeFour), each a zip of images unpacked into its own folder.
 */
public final class BackgroundAssets {

    public static final String[] downloadKeys = {"ByTypeOne", "ByTypeThree", "ByTypeFour"};

    public static final String[] downloadUrls = {CommonStrings.defaultValue + "ByTypeOne.zip",
            CommonStrings.defaultValue + "ByTypeThree.zip", CommonStrings.defaultValue + "ByTypeFour.zip"};

    public static void init(Context context) {
        for (int i = 0; i < downloadKeys.length; i++) {
            // Creates every pack folder up front, so a folder that merely exists does not mean its
            // pack is present.
            new File(dir(context, i)).mkdirs();
        }
    }

    private static String dir(Context context, int index) {
        return new File(context.getFilesDir(), downloadKeys[index]).getPath();
    }

    /**
     * A pack counts as downloaded once its folder holds at least one entry; a folder that cannot
     * be listed gives null and counts as not downloaded.
     */
    private static boolean isDownloaded(Context context, int index) {
        String[] files = new File(dir(context, index)).list();
        return files != null && files.length > 0;
    }

    public static String getDreamDir(Context context) {
        return dir(context, 0);
    }

    public static String getLightDir(Context context) {
        return dir(context, 1);
    }

    public static String getGraphicDir(Context context) {
        return dir(context, 2);
    }

    public static boolean isDreamDownloaded(Context context) {
        return isDownloaded(context, 0);
    }

    public static boolean isLightDownloaded(Context context) {
        return isDownloaded(context, 1);
    }

    public static boolean isGraphicDownloaded(Context context) {
        return isDownloaded(context, 2);
    }
}
