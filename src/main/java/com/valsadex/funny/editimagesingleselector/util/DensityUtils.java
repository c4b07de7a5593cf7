/*
 * Converts dp to pixels by display density, adding 0.5; e.g. 10dp at density 2 gives 20.5.
 */
package com.valsadex.funny.editimagesingleselector.util;

import android.content.Context;

/**
 * 屏幕密度（px,dp,sp）相关封装类
 */
public final class DensityUtils {
    public static float dpToPx(Context context, float f) {
        float density = context.getResources().getDisplayMetrics().density;
        return (f * density) + 0.5f;
    }
}
