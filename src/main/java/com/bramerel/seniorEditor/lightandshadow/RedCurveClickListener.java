/*
 * Switches the curve editor to red-channel mode 1 and shows only the red selection marker, hiding
 * the RGB, green and blue markers with INVISIBLE (4) so the bar keeps its layout.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.view.View;

final class RedCurveClickListener implements android.view.View.OnClickListener {
    final ColorCorrectionActivity activity;

    RedCurveClickListener( ColorCorrectionActivity colorcorrectionactivity )
    {
        activity = colorcorrectionactivity;
    }

    @Override
    public final void onClick( View view )
    {
        activity.curveView.setCurrentMode( 1 );
        activity.curveBarRgbSelected.setVisibility( 4 );
        activity.curveBarRedSelected.setVisibility( 0 );
        activity.curveBarGreenSelected.setVisibility( 4 );
        activity.curveBarBlueSelected.setVisibility( 4 );
    }
}
