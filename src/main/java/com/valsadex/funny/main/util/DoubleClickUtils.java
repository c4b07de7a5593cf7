package com.valsadex.funny.main.util;

import java.util.HashMap;
import java.util.Map;

/** The camera's one click guard: a second click on the same key within 500 ms is dropped. */
public final class DoubleClickUtils {
    private static final Map<Object, Long> lastClicks = new HashMap<>();

    public static synchronized boolean isFastDoubleClick(Object key) {
        long now = android.os.SystemClock.uptimeMillis();
        Long last = lastClicks.put(key, now);
        return last != null && now - last < 500;
    }
}
