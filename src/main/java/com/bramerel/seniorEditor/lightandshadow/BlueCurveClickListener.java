/*
 * Switches the curve editor to blue-channel mode 3 and shows only the blue selection marker,
 * hiding the RGB, red and green markers with INVISIBLE (4) so the bar keeps its layout.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.view.View;

final class BlueCurveClickListener implements View.OnClickListener {
    final ColorCorrectionActivity activity;

    BlueCurveClickListener( ColorCorrectionActivity colorcorrectionactivity )
    {
        activity = colorcorrectionactivity;
    }

    @Override
    public final void onClick( View view )
    {
        activity.curveView.setCurrentMode( 3 );
        activity.curveBarRgbSelected.setVisibility( 4 );
        activity.curveBarRedSelected.setVisibility( 4 );
        activity.curveBarGreenSelected.setVisibility( 4 );
        activity.curveBarBlueSelected.setVisibility( 0 );
    }
}
