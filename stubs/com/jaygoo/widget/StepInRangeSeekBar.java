package com.jaygoo.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the jaygoo RangeSeekBar library's stepped seek bar (not served by any registry):
 * a {@link RangeSeekBar} whose value moves in whole steps of 1.
 */
public class StepInRangeSeekBar extends RangeSeekBar {

    public StepInRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    float snap(float value) {
        return Math.round(value);
    }
}
