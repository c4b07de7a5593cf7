/*
 * Draws a spinner that keeps redrawing itself while started: each frame turns two opposite arcs by
 * 10 degrees and asks for the next frame 16 ms later.
 */
package com.base.common.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinner: two arcs turning while it is started, nothing drawn while it is stopped.
 */
public class RotateLoading extends View {

    public boolean isStarted;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int angle;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void start() {
        isStarted = true;
        invalidate();
    }

    public void stop() {
        isStarted = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Returning here also ends the redraw loop, since no next frame is posted once stop has
        // cleared the flag.
        if (!isStarted) {
            return;
        }
        // Stroke is a tenth of the shorter side, at least 2 px, and the oval is inset by it so the
        // arcs stay inside; an 80 x 80 view gives stroke 8 and bounds 8..72.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(bounds, angle, 100, false, paint);
        canvas.drawArc(bounds, angle + 180, 100, false, paint);
        angle = (angle + 10) % 360;
        postInvalidateDelayed(16);
    }
}
