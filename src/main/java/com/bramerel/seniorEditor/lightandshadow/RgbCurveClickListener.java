/*
 * Switches the curve editor to combined RGB mode 0 and shows only the RGB selection marker, hiding
 * the red, green and blue markers with INVISIBLE (4).
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.view.View;

final class RgbCurveClickListener implements View.OnClickListener {
    final ColorCorrectionActivity activity;

    RgbCurveClickListener( ColorCorrectionActivity colorcorrectionactivity )
    {
        activity = colorcorrectionactivity;
    }

    @Override
    public final void onClick( View view )
    {
        activity.curveView.setCurrentMode( 0 );
        activity.curveBarRgbSelected.setVisibility( 0 );
        activity.curveBarRedSelected.setVisibility( 4 );
        activity.curveBarGreenSelected.setVisibility( 4 );
        activity.curveBarBlueSelected.setVisibility( 4 );
    }
}
