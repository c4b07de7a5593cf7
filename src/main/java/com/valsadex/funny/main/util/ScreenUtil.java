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

    /** Whether the status bar is drawn over the layout (the layout then starts below it). */
    public static boolean isTranslucentStatusBar;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static int getScreenWidth() {
        return appContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return appContext.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean hasNavigationBar(Context context) {
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id != 0 && context.getResources().getBoolean(id);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
