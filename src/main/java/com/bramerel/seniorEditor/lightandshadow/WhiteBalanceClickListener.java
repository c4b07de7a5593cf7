/*
 * Sets up white balance editing. A new GPU filter is drawn by the image view and wrapped in a
 * TemperatureAdjuster stored as activeFilter. The temperature and tint bars then get listeners,
 * and the white balance bar is shown.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.view.View;

final class WhiteBalanceClickListener implements View.OnClickListener {
    final ColorCorrectionActivity activity;

    WhiteBalanceClickListener( ColorCorrectionActivity colorcorrectionactivity )
    {
        activity = colorcorrectionactivity;
    }

    @Override
    public final void onClick( View view )
    {
        activity.currentEdit.setFunction( com.bramerel.seniorEditor.lightandshadow.ColorCorrectionActivity.functionName.WhiteBalance);
        activity.compareView.setVisibility( 8 );
        activity.saveButton.setVisibility( 8 );
        jp.co.cyberagent.android.gpuimage.a.f whiteBalanceFilter = new jp.co.cyberagent.android.gpuimage.a.f( (byte) 0 );
        activity.activeFilter = new TemperatureAdjuster( whiteBalanceFilter );
        activity.gpuImageView.setFilter( whiteBalanceFilter );
        activity.showAdjustLayout();
        activity.temperatureSeekBar.setOnRangeChangedListener( new TemperatureChangeListener(this) );
        activity.tintSeekBar.setOnRangeChangedListener(new com.jaygoo.widget.a() {

            @Override
            public final void a( float f, boolean flag )
            {
                // Tint writes the secondary value and pushes it through activeFilter, which is
                // read when the bar moves. Here it is the TemperatureAdjuster set by this click,
                // wrapping the filter the view draws.
                activity.currentEdit.secondaryValue = f;
                activity.activeFilter.setSecondaryValue( f );
                activity.gpuImageView.a();
            }

            @Override
            public final void a()
            {
            }
        });
        activity.whiteBalanceBar.setVisibility( 0 );
        activity.selectedKindText.setText( com.bramerel.seniorEditor.ResourceIds.StringRes.white_balance);
    }
}
