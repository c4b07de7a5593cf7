/*
 * Opens skew editing. It hides compare and save, marks the edit as Skew and shows the skew layout.
 * On a later UI pass it gives the perspective view the current bitmap and applies the same gesture
 * settings that PartialClickListener uses.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.view.View;

import com.jalrevik.gesture.Settings;

final class SkewClickListener implements View.OnClickListener {
    final ColorCorrectionActivity activity;

    SkewClickListener( ColorCorrectionActivity colorcorrectionactivity )
    {
        activity = colorcorrectionactivity;
    }

    @Override
    public final void onClick( View view )
    {
        activity.compareView.setVisibility( 8 );
        activity.saveButton.setVisibility( 8 );
        activity.currentEdit.setFunction( com.bramerel.seniorEditor.lightandshadow.ColorCorrectionActivity.functionName.Skew );
        activity.showSkewLayout();
        activity.selectedKindText.setText( com.bramerel.seniorEditor.ResourceIds.StringRes.skew);
        // Deferred with post, so the bitmap and settings are applied on a UI pass after the layout
        // change above.
        activity.perspectiveView.post(new Runnable() {

            @Override
            public final void run()
            {
                activity.perspectiveView.setBitmap( activity.currentBitmap);
                Settings settings = activity.perspectiveViewLayout.getController().m.a();
                settings.g = -1F;
                settings.o = true;
                settings.q = true;
                settings.s = true;
                settings.b().h = 2.0F;
            }
        });
    }
}
