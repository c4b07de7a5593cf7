package com.base.common.check;

import android.app.Activity;

/**
 * Stand-in for the analytics and ad hooks of the cut-out editor: they do nothing.
 */
public final class ScreenUtils {

    public static void init(Activity activity) {
    }

    public static void refresh() {
    }
}
