package com.base.common.check;

import android.content.Context;

/**
 * Stand-in for the app-store rating prompt, which is not rebuilt: it shows nothing.
 */
public final class AppRater {

    /** Counts the taps the filter store makes towards its rating prompt. */
    public static int rateClickCount;

    public static void showRateDialog(Context context) {
    }
}
