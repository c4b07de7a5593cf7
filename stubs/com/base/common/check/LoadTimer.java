package com.base.common.check;

import android.content.Context;

/**
 * Stand-in for the analytics event that records how long a download took: it does nothing.
 */
public final class LoadTimer {

    public static void logDuration(Context context, long millis) {
    }
}
