/*
 * Opens partial painting. It sets edit mode 7, hides the compare view, save button and GPU image
 * view, marks the edit as Partial, and shows the confirm bar plus the partial bar, layout and
 * paint view. On a later UI pass it gives the paint view the current bitmap, clicks the brightness
 * option and configures the gesture settings of the partial layout's controller.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.view.View;

import com.jalrevik.gesture.Settings;

final class PartialClickListener implements View.OnClickListener {
    final ColorCorrectionActivity activity;

    PartialClickListener( ColorCorrectionActivity colorcorrectionactivity )
    {
        activity = colorcorrectionactivity;
    }

    @Override
    public final void onClick( View view )
    {
        activity.editMode = 7;
        activity.compareView.setVisibility( 8 );
        activity.saveButton.setVisibility( 8 );
        activity.gpuImageView.setVisibility( 8 );
        activity.currentEdit.setFunction( com.bramerel.seniorEditor.lightandshadow.ColorCorrectionActivity.functionName.Partial);
        activity.showConfirmBar();
        activity.partialBar.setVisibility( 0 );
        activity.partialViewLayout.setVisibility( 0 );
        activity.partialPaintView.setVisibility( 0 );
        // Deferred with post, so the bitmap and settings are applied on a UI pass after the
        // visibility changes above.
        activity.partialPaintView.post(new Runnable() {

            @Override
            public final void run()
            {
                activity.partialPaintView.setBitmap( activity.currentBitmap);
                // performClick runs that button's own click listener as though it had been tapped.
                activity.findViewById( com.bramerel.seniorEditor.ResourceIds.IdRes.partial_brightness).performClick();
                Settings settings = activity.partialViewLayout.getController().m.a();
                // The same five settings values are applied by SkewClickListener to the
                // perspective layout's controller.
                settings.g = -1F;
                settings.o = true;
                settings.q = true;
                settings.s = true;
                settings.b().h = 2.0F;
            }
        });
        activity.selectedKindText.setText( com.bramerel.seniorEditor.ResourceIds.StringRes.partial_paint_function);
    }
}
