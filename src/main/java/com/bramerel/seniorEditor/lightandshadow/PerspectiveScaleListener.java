/*
 * Scales the bar's float progress by 0.005 (100 becomes 0.5, 200 becomes 1.0) and uses it as the
 * perspective scale and the edit's tertiary value.
 */
package com.bramerel.seniorEditor.lightandshadow;

import com.xw.repo.BubbleSeekBar;

final class PerspectiveScaleListener extends BubbleSeekBar.OnProgressChangedListenerAdapter {
    final ColorCorrectionActivity activity;

    PerspectiveScaleListener( ColorCorrectionActivity colorcorrectionactivity )
    {
        activity = colorcorrectionactivity;
    }

    @Override
    public final void onProgressChanged( int i, float f, boolean flag )
    {
        f *= 0.005F;
        activity.currentEdit.tertiaryValue = f;
        activity.perspectiveView.setPerspectiveScale( f );
    }
}
