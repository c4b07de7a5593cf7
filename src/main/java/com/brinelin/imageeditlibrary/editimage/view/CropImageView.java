/*
 * A crop frame drawn over the image's on-screen rectangle, with everything outside the frame
 * shaded. setCropRect or setRatioCropRect must supply that rectangle first; both reset the frame
 * inside it. A drag that starts near the bottom-right corner resizes the frame; any other drag
 * moves it. Both keep the frame inside imageRect, and the resize also keeps a 40-pixel minimum and
 * any fixed ratio. getCropRect hands out a copy of the frame.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop frame over the image: dragged inside it moves, dragged at a corner resizes (keeping
 * the ratio when one is set). The frame stays inside the image's rectangle.
 */
public class CropImageView extends View {
    /**
     * Both the smallest frame side when resizing and the distance from the corner that counts as
     * grabbing it.
     */
    private static final float MIN_SIZE = 40f;

    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    /**
     * A value of zero or less means a free ratio; a positive value is width divided by height.
     */
    private float ratio = -1f;
    private float lastX, lastY;
    private boolean resizing;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3f);
        // A translucent black for the area outside the frame.
        shadePaint.setColor(0x99000000);
    }

    /** The image's rectangle in view coordinates; the frame starts over all of it. */
    public void setCropRect(RectF rect) {
        if (rect == null) {
            return;
        }
        imageRect.set(rect);
        cropRect.set(rect);
        // A fresh image rectangle drops any fixed ratio.
        ratio = -1f;
        invalidate();
    }

    public RectF getCropRect() {
        // A copy, so changing the returned rect doesn't move the frame.
        return new RectF(cropRect);
    }

    public float getRatio() {
        return ratio;
    }

    /** The largest frame of the given width/height ratio centred in the image; -1 is free. */
    public void setRatioCropRect(RectF rect, float ratio) {
        if (rect == null) {
            return;
        }
        imageRect.set(rect);
        this.ratio = ratio;
        if (ratio <= 0) {
            cropRect.set(rect);
        } else {
            // Tries the full width first, then falls back to the full height. For example, a
            // 1000x600 image at ratio 1 gives height 1000, which is too tall, so 600x600, centred
            // at x 200 to 800.
            float width = rect.width();
            float height = width / ratio;
            if (height > rect.height()) {
                height = rect.height();
                width = height * ratio;
            }
            cropRect.set(rect.centerX() - width / 2, rect.centerY() - height / 2,
                    rect.centerX() + width / 2, rect.centerY() + height / 2);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Four strips cover the image area above, below, left of and right of the frame.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, shadePaint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect, framePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float slop = MIN_SIZE;
                // Only the bottom-right corner resizes, and only when the touch is within 40
                // pixels of it on both axes; the top and left edges stay fixed while resizing.
                resizing = Math.abs(x - cropRect.right) < slop && Math.abs(y - cropRect.bottom) < slop;
                lastX = x;
                lastY = y;
                // Consuming the down event makes the view receive the moves that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;
                lastX = x;
                lastY = y;
                if (resizing) {
                    // The new edges are clamped between 40 pixels past the fixed edge and the
                    // image's far edge.
                    float right = Math.max(cropRect.left + MIN_SIZE, Math.min(imageRect.right, cropRect.right + dx));
                    float bottom = Math.max(cropRect.top + MIN_SIZE, Math.min(imageRect.bottom, cropRect.bottom + dy));
                    if (ratio > 0) {
                        // With a ratio, the height follows the width. If that runs past the
                        // image's bottom, the bottom is pinned and the width recomputed. For
                        // example, ratio 2 and width 300 give height 150.
                        bottom = cropRect.top + (right - cropRect.left) / ratio;
                        if (bottom > imageRect.bottom) {
                            bottom = imageRect.bottom;
                            right = cropRect.left + (bottom - cropRect.top) * ratio;
                        }
                    }
                    cropRect.right = right;
                    cropRect.bottom = bottom;
                } else {
                    // Clamps the step so the whole frame stays inside the image. The lower bound
                    // is never positive and the upper bound is never negative while the frame is
                    // inside.
                    dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
                    dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
                    cropRect.offset(dx, dy);
                }
                invalidate();
                return true;
            default:
                // Other actions, up included, are consumed and change nothing.
                return true;
        }
    }
}
