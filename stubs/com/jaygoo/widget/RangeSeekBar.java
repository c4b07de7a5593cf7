/*
 * Maps a touch's x position to a value between min and max along a track inset by the padding and
 * the thumb radius, clamps it, and reports it through onRangeChanged with max as the right value;
 * a drag skips the report when the value has not changed. setProgress clamps and reports in the
 * same way, with isFromUser false, even when the value is unchanged. The value above the thumb is
 * drawn only from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, in the pattern last given to
 * setIndicatorTextDecimalFormat.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

/**
 * Stand-in for the jaygoo RangeSeekBar library's seek bar (not served by any registry): only the
 * members this project calls. One thumb, the left one, on a track over the range given in the
 * layout (seekMin, seekMax; 0 to 100 by default); while it is dragged an indicator above it shows
 * the value.
 */
public class RangeSeekBar extends View {

    /** A thumb of the bar. */
    public static class Thumb {
        float progress;

        public float getProgress() {
            return progress;
        }
    }

    private final float min, max;
    private final Thumb left = new Thumb();
    private OnRangeChangedListener listener;
    private DecimalFormat indicatorFormat = new DecimalFormat("0.00");
    private boolean dragging;
    private final float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        min = arr.getFloat(R.styleable.RangeSeekBar_seekMin, 0);
        max = arr.getFloat(R.styleable.RangeSeekBar_seekMax, 100);
        arr.recycle();
        radius = 10 * getResources().getDisplayMetrics().density;
        paint.setTextSize(1.2f * radius);
        paint.setTextAlign(Paint.Align.CENTER);
        left.progress = min;
    }

    public Thumb getLeftSeekBar() {
        return left;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setIndicatorTextDecimalFormat(String pattern) {
        indicatorFormat = new DecimalFormat(pattern);
    }

    public void setProgress(float value) {
        left.progress = Math.max(min, Math.min(max, snap(value)));
        invalidate();
        if (listener != null) listener.onRangeChanged(this, left.progress, max, false);
    }

    /** The value a thumb takes for the given one; the stepped bar rounds it. */
    float snap(float value) {
        return value;
    }

    private float xOf(float value) {
        float start = getPaddingLeft() + radius;
        return start + (value - min) / (max - min) * (getWidth() - getPaddingRight() - radius - start);
    }

    private float trackY() {
        return getPaddingTop() + 3 * radius;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int height = (int) (trackY() + radius) + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(height, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = trackY();
        float thumbX = xOf(left.progress);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(radius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(xOf(min), y, xOf(max), y, paint);
        paint.setColor(0xFF1E88E5);
        canvas.drawLine(xOf(min), y, thumbX, y, paint);
        paint.setColor(0xFF0D47A1);
        canvas.drawCircle(thumbX, y, radius, paint);
        if (dragging) {
            float iy = y - 2 * radius;
            canvas.drawCircle(thumbX, iy, radius, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(indicatorFormat.format(left.progress), thumbX, iy + radius / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this, true);
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                moveTo(event.getX());
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                if (listener != null) listener.onStopTrackingTouch(this, true);
                return true;
            default:
                return true;
        }
    }

    private void moveTo(float x) {
        float fraction = (x - xOf(min)) / (xOf(max) - xOf(min));
        float value = Math.max(min, Math.min(max, snap(min + fraction * (max - min))));
        invalidate();
        if (value == left.progress) return;
        left.progress = value;
        if (listener != null) listener.onRangeChanged(this, value, max, true);
    }
}
