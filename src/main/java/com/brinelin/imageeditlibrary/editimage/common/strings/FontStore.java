package com.brinelin.imageeditlibrary.editimage.common.strings;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;

/**
 * The text fonts, indexed by their row in the font list: rows 0 and 1 are bundled under
 * assets/fonts, the others are downloaded into the app's font folder.
 */
public final class FontStore {

    public static final String[] fontFileNames = {"brookes8.ttf", "firstcrush.ttf", "agentletouch.ttf",
            "agnezlovely.ttf", "beneathyourbeautiful.ttf", "bpilialena.ttf", "cool.ttf", "crusogp.ttf",
            "cutiepatootiehollow.ttf", "cutiepatootieskinny.ttf", "deltahey.ttf", "eutemia.ttf"};

    public static final String[] fontUrls = new String[fontFileNames.length];

    static {
        for (int i = 0; i < fontFileNames.length; i++) {
            fontUrls[i] = CommonStrings.defaultValue + "fonts/" + fontFileNames[i];
        }
    }

    private static final int BUNDLED = 2;

    public static String getFontDir(Context context) {
        return new File(context.getFilesDir(), "fonts").getPath();
    }

    public static String getFontPath(Context context, int index) {
        return new File(getFontDir(context), fontFileNames[index]).getPath();
    }

    public static boolean isFontAvailable(Context context, int index) {
        return index < BUNDLED || new File(getFontPath(context, index)).isFile();
    }

    /** The font of a row; null for a font not downloaded yet. */
    public static Typeface getTypeface(Context context, int index) {
        if (index < BUNDLED) {
            return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFileNames[index]);
        }
        return isFontAvailable(context, index) ? Typeface.createFromFile(getFontPath(context, index)) : null;
    }
}
