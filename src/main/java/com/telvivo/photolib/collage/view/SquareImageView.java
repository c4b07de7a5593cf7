/*
 * Measures an ImageView as a square whose side follows the width constraint.
 */
package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView as tall as it is wide. */
public class SquareImageView extends ImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec twice measures the height under the same constraint as the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
