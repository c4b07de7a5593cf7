package com.base.common.check;

/**
 * Stand-in for an analytics hook called when an editor tool opens: it does nothing.
 */
public final class CheckUtils {

    public static void check() {
    }
}
