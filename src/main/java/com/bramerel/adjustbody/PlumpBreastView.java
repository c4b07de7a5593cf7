package com.bramerel.adjustbody;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * The enlarge-chest overlay: the slim-waist overlay's circle, placed, moved and reported the same
 * way, without the side lines.
 */
public class PlumpBreastView extends SlimerWaistView {

    public PlumpBreastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
