package com.brinelin.imageeditlibrary.editimage.common.strings;

import android.content.Context;

import java.io.File;

/**
 * The speech-bubble tags, indexed by their row in the tag list: the first four are built in,
 * the others are downloaded into the app's tag folder before they can be used.
 */
public final class TagLockHelper {

    public static final String[] tagNames = {"tag1.png", "tag2.png", "tag4.png", "tag6.png", "tag7.png",
            "tag9.png", "tag10.png", "tag11.png", "tag12.png", "tag13.png", "tag14.png", "tag15.png",
            "tag16.png", "tag19.png", "tag20.png"};

    public static final String[] tagUrls = new String[tagNames.length];

    static {
        for (int i = 0; i < tagNames.length; i++) {
            tagUrls[i] = CommonStrings.defaultValue + "tags/" + tagNames[i];
        }
    }

    private static final int BUILT_IN = 4;

    public static void init(Context context) {
        new File(getTagDir(context)).mkdirs();
    }

    public static String getTagDir(Context context) {
        return new File(context.getFilesDir(), "tags").getPath();
    }

    public static String getTagPath(Context context, int index) {
        return new File(getTagDir(context), tagNames[index]).getPath();
    }

    public static boolean isUnlocked(Context context, int index) {
        return index < BUILT_IN || new File(getTagPath(context, index)).isFile();
    }
}
