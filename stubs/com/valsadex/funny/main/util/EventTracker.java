package com.valsadex.funny.main.util;

import android.content.Context;

/** Stand-in for the analytics backend, which is not rebuilt: the camera's events are dropped. */
public final class EventTracker {
    public static void logEvent(Context context, String name, String value) {
    }
}
