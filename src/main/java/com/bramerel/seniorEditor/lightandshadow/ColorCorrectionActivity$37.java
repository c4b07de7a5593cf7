/*
 * Sets the stamp blur radius to slider progress plus 5, so it never drops below 5; the default
 * progress of 5 gives 10. Touch events are ignored.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.widget.SeekBar;

final class ColorCorrectionActivity$37 implements SeekBar.OnSeekBarChangeListener {
    final ColorCorrectionActivity owner;

    ColorCorrectionActivity$37(ColorCorrectionActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        this.owner.stampView.setBlurRadius(progress + 5);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
