package com.valsadex.funny.main.util;

import android.content.Context;

/**
 * App-wide helpers of the home screen, which hands them its context each time it starts.
 */
public final class AppUtil {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private AppUtil() {
    }
}
