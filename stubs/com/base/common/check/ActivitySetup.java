package com.base.common.check;

import android.app.Activity;

/**
 * Stand-in for the analytics and ad hook of the beauty editor's start: it does nothing.
 */
public final class ActivitySetup {

    public static void apply(Activity activity) {
    }
}
