package com.jaygoo.widget;

/**
 * Stand-in for the jaygoo RangeSeekBar library's listener (not served by any registry): only the
 * members this project calls.
 */
public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
