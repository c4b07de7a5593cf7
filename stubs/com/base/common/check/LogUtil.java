package com.base.common.check;

/**
 * Stand-in for the analytics logger, which is not rebuilt: its calls carry no data and do nothing.
 */
public final class LogUtil {

    public static void log() {
    }

    public static void debug() {
    }

    public static void trace() {
    }
}
