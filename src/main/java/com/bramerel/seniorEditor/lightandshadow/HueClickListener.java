/*
 * Opens hue adjustment. It marks the current edit as HUE, puts a new HueFilter on the GPU image
 * view, shows the adjust layout and hue bar, and attaches listeners to the hue and chroma seek
 * bars. Both listeners share the one HueFilter made by this click. Each writes its bar value into
 * currentEdit and the filter, then calls gpuImageView.a().
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

final class HueClickListener implements View.OnClickListener {
    final ColorCorrectionActivity activity;

    HueClickListener( ColorCorrectionActivity colorcorrectionactivity )
    {
        activity = colorcorrectionactivity;
    }

    @Override
    public final void onClick( View view )
    {
        activity.compareView.setVisibility( 8 );
        activity.saveButton.setVisibility( 8 );
        activity.currentEdit.setFunction( com.bramerel.seniorEditor.lightandshadow.ColorCorrectionActivity.functionName.HUE);
        // Seeds the secondary (chroma) value at 1.0 before any chroma bar change arrives; the
        // chroma listener below overwrites it.
        activity.currentEdit.secondaryValue = 1.0F;
        final HueFilter hueFilter = new HueFilter();
        activity.gpuImageView.setFilter( hueFilter );
        activity.showAdjustLayout();
        activity.hueSeekBar.setOnRangeChangedListener(new com.jaygoo.widget.a() {

            @Override
            public final void a( float f, boolean flag )
            {
                // The bar's progress drawable is cast to GradientDrawable, so chromaSeekBar must
                // carry one. Only index 1 of gradientColors is replaced.
                GradientDrawable gradientdrawable1 = (GradientDrawable)activity.chromaSeekBar.getProgressDrawable();
                // tint the chroma bar with the color of the chosen hue
                activity.gradientColors[1] = ColorCorrectionActivity.hueToColor( -f / 60F);
                gradientdrawable1.setColors( activity.gradientColors );
                activity.chromaSeekBar.setProgressDrawable( gradientdrawable1 );
                // The record stores the raw bar value f, not the scaled value given to hueToColor.
                activity.currentEdit.primaryValue = f;
                hueFilter.setHue( f );
                activity.gpuImageView.a();
            }

            @Override
            public final void a()
            {
            }
        });
        activity.chromaSeekBar.setOnRangeChangedListener(new com.jaygoo.widget.a() {

            @Override
            public final void a( float f, boolean flag )
            {
                activity.currentEdit.secondaryValue = f;
                hueFilter.setChroma( f );
                activity.gpuImageView.a();
            }

            @Override
            public final void a()
            {
            }
        });
        activity.hueBar.setVisibility( 0 );
        activity.selectedKindText.setText( com.bramerel.seniorEditor.ResourceIds.StringRes.hue);
    }
}
