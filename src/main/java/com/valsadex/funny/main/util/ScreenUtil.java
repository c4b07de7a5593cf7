package com.valsadex.funny.main.util;

import android.content.Context;

/**
 * Screen helpers of the camera screens. The application hands them its context at start.
 */
public class ScreenUtil {

    /** Scales the screen's density so that a layout 360 dp wide fills its width (the home screen's short screens). */
    public static void adaptScreen(Context context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.widthPixels / 360f;
        metrics.scaledDensity = metrics.scaledDensity * density / metrics.density;
        metrics.density = density;
        metrics.densityDpi = Math.round(160 * density);
    }

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
