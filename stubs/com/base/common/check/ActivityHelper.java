package com.base.common.check;

import android.app.Activity;

/**
 * Stand-in for the analytics and ad hooks of the double-exposure editor: they do nothing.
 */
public final class ActivityHelper {

    public static void attach(Activity activity) {
    }

    public static void refresh() {
    }
}
