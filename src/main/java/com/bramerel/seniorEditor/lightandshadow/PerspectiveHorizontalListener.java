/*
 * Passes the bar's integer progress to the perspective view as horizontal skew and records it as
 * the edit's primary value; the float argument is unused.
 */
package com.bramerel.seniorEditor.lightandshadow;

import com.xw.repo.BubbleSeekBar;

final class PerspectiveHorizontalListener extends BubbleSeekBar.OnProgressChangedListenerAdapter {
    final ColorCorrectionActivity activity;

    PerspectiveHorizontalListener( ColorCorrectionActivity colorcorrectionactivity )
    {
        activity = colorcorrectionactivity;
    }

    @Override
    public final void onProgressChanged( int i, float f, boolean flag )
    {
        activity.currentEdit.primaryValue = i;
        activity.perspectiveView.setHorizontalSkew( ( float) i );
    }
}
