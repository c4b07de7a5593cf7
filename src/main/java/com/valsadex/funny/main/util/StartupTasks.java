/*
 * Creates the local and online effect folders and the app cache folder when they are missing; each
 * initialiser takes a context to prepare from.
 */
package com.valsadex.funny.main.util;

import android.content.Context;

import com.valsadex.funny.main.openglfilter.effect.EffectPaths;

import java.io.File;

/** First-start preparation: the camera's storage folders. */
public final class StartupTasks {
    public static void initStorage(Context context) {
        // mkdirs also creates missing parent folders and does nothing when the folder is there.
        new File(EffectPaths.resolveLocalEffectDir()).mkdirs();
        new File(EffectPaths.resolveOnlineEffectDir()).mkdirs();
    }

    public static void initCache(Context context) {
        context.getCacheDir().mkdirs();
    }

    public static void initMaterials(Context context) {
    }

    public static void initSettings(Context context) {
    }

    public static void initFonts(Context context) {
    }

    public static void initStickers(Context context) {
    }

    public static void initThemes(Context context) {
    }
}
