package com.valsadex.funny.main.indicator;

/**
 * The mode indicator's state: the selected mode (0, 1 video, 2 photo, 3 square, 4 food, 5 pro)
 * and the flags of a mode switch in progress.
 */
public final class IndicatorState {
    static volatile int selectedIndex = 2;
    /** A mode switch was started; the indicator's callbacks act only then. */
    public static volatile boolean isEnabled;
    /** A new mode was selected and its scroll has not settled. */
    public static volatile boolean isChanging;
    public static volatile boolean switching;
    public static volatile boolean ready;
    public static volatile boolean locked;

    public static int getSelectedIndex() {
        return selectedIndex;
    }
}
