/*
 * Switches the curve editor to green-channel mode 2 and shows only the green selection marker,
 * hiding the RGB, red and blue markers with INVISIBLE (4) so the bar keeps its layout.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.view.View;

final class GreenCurveClickListener implements android.view.View.OnClickListener {
    final ColorCorrectionActivity activity;

    GreenCurveClickListener( ColorCorrectionActivity colorcorrectionactivity )
    {
        activity = colorcorrectionactivity;
    }

    @Override
    public final void onClick( View view )
    {
        activity.curveView.setCurrentMode( 2 );
        activity.curveBarRgbSelected.setVisibility( 4 );
        activity.curveBarRedSelected.setVisibility( 4 );
        activity.curveBarGreenSelected.setVisibility( 0 );
        activity.curveBarBlueSelected.setVisibility( 4 );
    }
}
