/*
 * A seek bar that is its own change listener and passes each new progress value on to one
 * temperature listener that can be set at any time.
 */
package com.valsadex.funny.main.ui.module;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** The colour temperature slider, 0 (cool) to 100 (warm), 50 neutral. */
public class ColorTemperatureSeekBar extends androidx.appcompat.widget.AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface OnTemperatureChangeListener {
        void onTemperatureChanged(int value);
    }

    private OnTemperatureChangeListener listener;

    public ColorTemperatureSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Range and start value are set before the bar registers itself, and no temperature
        // listener can be set yet, so setting 50 here reports nothing.
        setMax(100);
        setProgress(50);
        setOnSeekBarChangeListener(this);
    }

    public void setOnTemperatureChangeListener(OnTemperatureChangeListener l) {
        listener = l;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so a change made in code reports too: setProgress(70) reports 70.
        if (listener != null) listener.onTemperatureChanged(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
