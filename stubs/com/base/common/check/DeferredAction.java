package com.base.common.check;

/**
 * Stand-in for the ad step the preview runs a second after it opens: it does nothing.
 */
public final class DeferredAction {

    public static void perform() {
    }
}
