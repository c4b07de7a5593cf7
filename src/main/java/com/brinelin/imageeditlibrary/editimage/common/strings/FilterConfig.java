/*
 * Gives each overlay filter pack a folder named after its tag inside the app's files folder, and
 * reports a pack as downloaded when that folder holds at least one entry. zipTags and zipUrls are
 * parallel by index.
 */
package com.brinelin.imageeditlibrary.editimage.common.strings;

import android.content.Context;

import java.io.File;

/**
 * The downloaded overlay filter packs: 0 art (ArtFilters.zip), 1 halo (HaloFilters.zip), each a
 * zip of overlay images unpacked into its own folder.
 */
public final class FilterConfig {

    public static final String[] zipTags = {"ArtFilters", "HaloFilters"};

    public static final String[] zipUrls = {CommonStrings.defaultValue + "ArtFilters.zip",
            CommonStrings.defaultValue + "HaloFilters.zip"};

    public static String getArtFilterPath(Context context) {
        return new File(context.getFilesDir(), zipTags[0]).getPath();
    }

    public static String getHaloFilterPath(Context context) {
        return new File(context.getFilesDir(), zipTags[1]).getPath();
    }

    public static boolean isArtFilterDownloaded(Context context) {
        // list returns null when the folder does not exist yet, and that counts as not downloaded.
        String[] files = new File(getArtFilterPath(context)).list();
        return files != null && files.length > 0;
    }

    public static boolean isHaloFilterDownloaded(Context context) {
        String[] files = new File(getHaloFilterPath(context)).list();
        return files != null && files.length > 0;
    }
}
