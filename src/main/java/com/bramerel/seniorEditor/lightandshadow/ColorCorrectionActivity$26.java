/*
 * Listens to the repair brush-size bar. Each change sets the repair line width to progress plus 30
 * and puts a one-point path at the view's centre, shown as a size preview; releasing the bar hides
 * the preview again.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.graphics.Path;
import android.widget.SeekBar;

import com.bramerel.seniorEditor.repair.PhotoRepairView;

final class ColorCorrectionActivity$26 implements SeekBar.OnSeekBarChangeListener {
    final ColorCorrectionActivity owner;

    ColorCorrectionActivity$26(ColorCorrectionActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // The offset keeps a minimum width: progress 0 gives width 30 and progress 20 gives 50.
        this.owner.repairView.setLineWidth(progress + 30);
        PhotoRepairView repairView = this.owner.repairView;
        // Preview the brush size as a dot in the center of the view
        repairView.displayPath.reset();
        // Integer division, so a width of 1081 puts the point at x = 540.
        int centerX = repairView.getWidth() / 2;
        int centerY = repairView.getHeight() / 2;
        Path path = repairView.displayPath;
        float x = (float)centerX;
        float y = (float)centerY;
        path.moveTo(x, y);
        repairView.displayPath.lineTo(x, y);
        repairView.setDrawPath(true);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
        // onStartTrackingTouch does nothing because each progress change already turns the preview
        // on.
        this.owner.repairView.setDrawPath(false);
    }
}
