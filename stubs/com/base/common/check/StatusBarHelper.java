package com.base.common.check;

import android.app.Activity;

/**
 * Stand-in for the analytics and ad hook of the photo editor's start: it does nothing.
 */
public final class StatusBarHelper {

    public static void init(Activity activity) {
    }
}
