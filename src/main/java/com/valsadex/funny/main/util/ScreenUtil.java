package com.valsadex.funny.main.util;

import android.content.Context;

/**
 * Screen helpers of the camera screens. The application hands them its context at start.
 */
public class ScreenUtil {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
