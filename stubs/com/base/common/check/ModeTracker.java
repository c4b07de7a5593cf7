package com.base.common.check;

/**
 * Stand-in for the analytics event of a background-mode change: it does nothing.
 */
public final class ModeTracker {

    public static void onModeChanged() {
    }
}
