/*
 * Sets up highlight and shadow editing. It creates one GPU filter object, which the image view
 * draws and which is also wrapped in a ToneFilter stored as activeFilter. Both bar rows are shown.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.view.View;

final class ToneClickListener implements android.view.View.OnClickListener {
    final ColorCorrectionActivity activity;

    ToneClickListener( ColorCorrectionActivity colorcorrectionactivity )
    {
        activity = colorcorrectionactivity;
    }

    @Override
    public final void onClick( View view )
    {
        activity.currentEdit.setFunction( com.bramerel.seniorEditor.lightandshadow.ColorCorrectionActivity.functionName.Tone);
        activity.compareView.setVisibility( 8 );
        activity.saveButton.setVisibility( 8 );
        jp.co.cyberagent.android.gpuimage.a.c toneFilter = new jp.co.cyberagent.android.gpuimage.a.c( (byte) 0 );
        activity.activeFilter = new ToneFilter( toneFilter );
        activity.gpuImageView.setFilter( toneFilter );
        // Both bars are reset and both rows get titles, unlike sharpness, which shows only the
        // first row.
        activity.resetSeekBar( activity.primarySeekBar);
        activity.resetSeekBar( activity.secondSeekBar);
        activity.func1Text.setText( com.bramerel.seniorEditor.ResourceIds.StringRes.highlight_function);
        activity.func2Text.setText( com.bramerel.seniorEditor.ResourceIds.StringRes.shadow_function);
        activity.func1Text.setVisibility( 0 );
        activity.func1Layout.setVisibility( 0 );
        // Both rows get equal top and bottom padding, passing 5 through d.a, where sharpness
        // passes 13 and 10.
        activity.func1Layout.setPadding( 0, com.blankj.utilcode.util.d.a( 5F ), 0, com.blankj.utilcode.util.d.a( 5F ));
        activity.func2Layout.setVisibility( 0 );
        activity.func2Layout.setPadding( 0, com.blankj.utilcode.util.d.a( 5F ), 0, com.blankj.utilcode.util.d.a( 5F ));
        activity.showAdjustLayout();
        activity.selectedKindText.setText( com.bramerel.seniorEditor.ResourceIds.StringRes.highlight_and_shadow);
    }
}
