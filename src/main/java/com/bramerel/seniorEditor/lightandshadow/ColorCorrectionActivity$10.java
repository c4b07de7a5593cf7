/*
 * Click handler that switches a partial-paint panel into saturation mode. It pushes both the seek
 * bar and the paint view's progress to 1.0 and leaves only the saturation icon activated. It turns
 * the saturation label white and the none and color labels grey (76, 76, 76), then sets the
 * activity's partialPaintView effect to Saturation.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaygoo.widget.StepInRangeSeekBar;
import com.bramerel.seniorEditor.view.PartialPaintView;

final class ColorCorrectionActivity$10 implements android.view.View.OnClickListener {
    
    final ColorCorrectionActivity activity;
    final StepInRangeSeekBar val$colorSeekBar;
    final ImageView val$colorTintIcon;
    final TextView val$colorTintText;
    final ImageView val$noneTintIcon;
    final TextView val$noneTintText;
    final ImageView val$saturationTintIcon;
    final TextView val$saturationTintText;
    
    /**
     * Arguments arrive as the seek bar, then the three icons in none, color, saturation order,
     * then the three labels in that same order; this differs from the order the fields are
     * declared in.
     */
    ColorCorrectionActivity$10(ColorCorrectionActivity coloractivity, StepInRangeSeekBar stepinrangeseekbar, ImageView imageview, ImageView imageview1, ImageView imageview2, TextView textview, TextView textview1, 
    		TextView textview2) {
        activity = coloractivity;
        val$colorSeekBar = stepinrangeseekbar;
        val$noneTintIcon = imageview;
        val$colorTintIcon = imageview1;
        val$saturationTintIcon = imageview2;
        val$noneTintText = textview;
        val$colorTintText = textview1;
        val$saturationTintText = textview2;
    }

    @Override
    public final void onClick(View view) {
        val$colorSeekBar.setProgress(1.0F);
        val$noneTintIcon.setActivated(false);
        val$colorTintIcon.setActivated(false);
        val$saturationTintIcon.setActivated(true);
        val$noneTintText.setTextColor(Color.rgb(76, 76, 76));
        val$colorTintText.setTextColor(Color.rgb(76, 76, 76));
        val$saturationTintText.setTextColor(Color.rgb(255, 255, 255));
        activity.partialPaintView.setEffect(PartialPaintView.PartialEffect.Saturation);
        activity.partialPaintView.setProgress(1.0F);
    }
}
