/*
 * Passes the bar's integer progress to the perspective view as vertical skew and records it as the
 * edit's secondary value; the float argument is unused.
 */
package com.bramerel.seniorEditor.lightandshadow;

import com.xw.repo.BubbleSeekBar;

final class PerspectiveVerticalListener extends BubbleSeekBar.OnProgressChangedListenerAdapter {
    final ColorCorrectionActivity activity;

    PerspectiveVerticalListener( ColorCorrectionActivity colorcorrectionactivity )
    {
        activity = colorcorrectionactivity;
    }

    @Override
    public final void onProgressChanged( int i, float f, boolean flag )
    {
        activity.currentEdit.secondaryValue = i;
        activity.perspectiveView.setVerticalSkew( ( float) i );
    }
}
