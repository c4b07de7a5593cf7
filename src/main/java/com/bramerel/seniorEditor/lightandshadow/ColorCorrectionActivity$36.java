/*
 * Sets the stamp paint radius to slider progress plus 60, so progress 0 gives 60 and progress 120
 * gives 180. Touch start and stop need no handling.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.widget.SeekBar;

final class ColorCorrectionActivity$36 implements SeekBar.OnSeekBarChangeListener {
    final ColorCorrectionActivity owner;

    ColorCorrectionActivity$36(ColorCorrectionActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        this.owner.stampView.setPaintRadius(progress + 60);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
