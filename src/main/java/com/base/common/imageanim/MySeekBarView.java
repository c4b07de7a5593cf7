/*
 * Wraps the seek bar's single change listener so callers get just the new progress value.
 */
package com.base.common.imageanim;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar that reports each new progress, set by the user or by code, to one listener.
 */
public class MySeekBarView extends AppCompatSeekBar {

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);
    }

    public MySeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnProgressChangedListener(final OnProgressChangedListener listener) {
        // Replaces any listener set before, and ignores fromUser, so a setProgress from code is
        // reported the same as a drag; the tracking callbacks do nothing.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
