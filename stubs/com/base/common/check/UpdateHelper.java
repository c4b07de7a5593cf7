package com.base.common.check;

import android.content.Context;

/**
 * Stand-in for the app-store update check, which is not rebuilt: it finds no update.
 */
public final class UpdateHelper {

    public static void checkUpdate(Context context, String packageName) {
    }
}
