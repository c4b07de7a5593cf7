/*
 * Sets up sharpness editing. It creates one GPU filter object, which the image view draws and
 * which is also wrapped in a SharpnessFilter stored as activeFilter. Only the primary bar row is
 * shown.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.view.View;

final class SharpnessClickListener implements android.view.View.OnClickListener {
    final ColorCorrectionActivity activity;

    SharpnessClickListener( ColorCorrectionActivity colorcorrectionactivity )
    {
        activity = colorcorrectionactivity;
    }

    @Override
    public final void onClick( View view )
    {
        activity.currentEdit.setFunction( com.bramerel.seniorEditor.lightandshadow.ColorCorrectionActivity.functionName.Sharpness);
        activity.compareView.setVisibility( 8 );
        activity.saveButton.setVisibility( 8 );
        jp.co.cyberagent.android.gpuimage.a.e sharpnessFilter = new jp.co.cyberagent.android.gpuimage.a.e( (byte) 0 );
        activity.activeFilter = new SharpnessFilter( sharpnessFilter );
        activity.gpuImageView.setFilter( sharpnessFilter );
        // The primary bar is reset and its row shown without a title, while the second row is
        // hidden, so a single bar appears.
        activity.resetSeekBar( activity.primarySeekBar);
        activity.func1Text.setVisibility( 8 );
        activity.func1Layout.setVisibility( 0 );
        activity.func1Layout.setPadding( 0, com.blankj.utilcode.util.d.a( 13F ), 0, com.blankj.utilcode.util.d.a( 10F ));
        activity.func2Layout.setVisibility( 8 );
        activity.showAdjustLayout();
        activity.selectedKindText.setText( com.bramerel.seniorEditor.ResourceIds.StringRes.sharpness);
    }
}
