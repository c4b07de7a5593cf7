/*
 * Holds one text with a centre and a scale. The centre starts as NaN and is set to the view's
 * middle the first time getTextRect runs. getTextRect also sets the paint's text size, so every
 * drawing path calls it before drawing. onDraw shows the text with a box; drawText paints the text
 * alone through a matrix onto another canvas. Touch works like a single sticker: the bottom-right
 * handle scales, elsewhere on the text drags, and empty text takes no touches.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The text being placed over the image: a drag moves it, a drag from its bottom-right corner
 * scales it. {@link #drawText} draws it through a matrix onto another canvas.
 */
public class TextStickerView extends View {
    private static final float HANDLE = 40f;
    /**
     * Text size in pixels at scale 1; scale 1.5 gives 72 px.
     */
    private static final float TEXT_SIZE = 48f;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    /**
     * NaN marks "not placed yet", resolved against the view size on first use.
     */
    private float centerX = Float.NaN, centerY = Float.NaN;
    private float scale = 1f;
    private boolean scaling;
    private float lastX, lastY;

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** Back to the middle, at the first size, with no text. */
    public void reset() {
        text = "";
        centerX = centerY = Float.NaN;
        scale = 1f;
        invalidate();
    }

    private RectF getTextRect() {
        if (Float.isNaN(centerX)) {
            centerX = getWidth() / 2f;
            centerY = getHeight() / 2f;
        }
        // Must come before measureText and before any drawText that relies on this paint.
        textPaint.setTextSize(TEXT_SIZE * scale);
        float width = textPaint.measureText(text);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // ascent is negative and descent positive, so the box runs from just above to just below
        // the baseline; centerY is the baseline, not the box's middle.
        return new RectF(centerX - width / 2, centerY + metrics.ascent, centerX + width / 2, centerY + metrics.descent);
    }

    /** Draws the text onto a canvas whose coordinates are this view's mapped through matrix. */
    public void drawText(Canvas canvas, Matrix matrix) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Called only for its side effects: it places the centre if needed and sets the text size.
        getTextRect();
        canvas.save();
        // Maps this view's coordinates into the target canvas, so the same centre and size land in
        // the right place there.
        canvas.concat(matrix);
        canvas.drawText(text, centerX, centerY, textPaint);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        canvas.drawRect(getTextRect(), framePaint);
        canvas.drawText(text, centerX, centerY, textPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        RectF rect = getTextRect();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scaling = Math.abs(x - rect.right) < HANDLE && Math.abs(y - rect.bottom) < HANDLE;
                lastX = x;
                lastY = y;
                // A down outside both the handle and the text is refused, so the rest of the
                // gesture goes elsewhere.
                return scaling || rect.contains(x, y);
            case MotionEvent.ACTION_MOVE:
                if (scaling) {
                    // Distances are taken from the baseline centre; moving from 50 px to 75 px
                    // away multiplies the scale by 1.5, and a zero distance is skipped.
                    float before = (float) Math.hypot(lastX - centerX, lastY - centerY);
                    float after = (float) Math.hypot(x - centerX, y - centerY);
                    if (before > 0 && after > 0) {
                        scale *= after / before;
                    }
                } else {
                    centerX += x - lastX;
                    centerY += y - lastY;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                // Consumed, as the gesture was accepted at ACTION_DOWN.
                return true;
        }
    }
}
