/*
 * Keeps the stickers in insertion order under increasing ids, draws them in that order so later
 * ones lie on top, and outlines the selected one. On a touch down it first checks the selected
 * sticker's bottom-right handle; if that misses, it selects the topmost sticker under the finger,
 * or none. Each move then scales or translates that sticker's matrix by the change since the
 * previous touch point. getBank hands out the live map, so callers read the placed stickers and
 * their matrices directly.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashMap;

/**
 * Holds the stickers placed over the image. A drag on a sticker moves it; a drag from the
 * selected sticker's bottom-right corner scales it about its centre.
 */
public class StickerView extends View {
    /**
     * Half-size in pixels of the square around the selected sticker's bottom-right corner; a down
     * within 40 px on both axes starts scaling.
     */
    private static final float HANDLE = 40f;

    /**
     * Insertion order is both the draw order and the order of the hit test below.
     */
    private final LinkedHashMap<Integer, StickerItem> bank = new LinkedHashMap<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pre-incremented, so the first id is 1; clear does not reset it, so ids are not reused.
     */
    private int nextId;
    private StickerItem current;
    private boolean scaling;
    private float lastX, lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2f);
    }

    /**
     * Adds a sticker in the middle of the view, a third as wide as the image (whose width and
     * height on screen are given).
     */
    public void addBitmap(Bitmap bitmap, float imageWidth, float imageHeight) {
        if (bitmap == null) {
            return;
        }
        StickerItem item = new StickerItem(bitmap);
        // The longer side becomes a third of the image's shorter side: a 300x150 sticker on a
        // 900x600 image gets 600 / 3 / 300 = 0.667, so 200x100.
        float scale = Math.min(imageWidth, imageHeight) / 3f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        item.matrix.postScale(scale, scale);
        // Centred using the view's current width and height, not the image's.
        item.matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
        // The new sticker becomes the selected one.
        bank.put(++nextId, item);
        current = item;
        invalidate();
    }

    public LinkedHashMap<Integer, StickerItem> getBank() {
        return bank;
    }

    public void clear() {
        bank.clear();
        current = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (StickerItem item : bank.values()) {
            canvas.drawBitmap(item.bitmap, item.matrix, paint);
        }
        if (current != null) {
            canvas.drawRect(current.getBounds(), framePaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scaling = false;
                if (current != null) {
                    RectF bounds = current.getBounds();
                    // Only the selected sticker has a handle, so another sticker's corner just
                    // selects and moves that sticker.
                    scaling = Math.abs(x - bounds.right) < HANDLE && Math.abs(y - bounds.bottom) < HANDLE;
                }
                if (!scaling) {
                    current = null;
                    // The loop does not stop at the first hit, so the last-added match wins, which
                    // is the one drawn on top.
                    for (StickerItem item : bank.values()) {
                        if (item.getBounds().contains(x, y)) {
                            current = item;
                        }
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                // With nothing selected the down is refused, and so is the rest of the gesture.
                return current != null;
            case MotionEvent.ACTION_MOVE:
                if (current == null) {
                    return false;
                }
                if (scaling) {
                    RectF bounds = current.getBounds();
                    // The scale is the ratio of finger distances from the sticker's centre: centre
                    // (200,200), last point (250,200) at 50 and new point (300,200) at 100 give
                    // 2x; scaling about the centre keeps that centre fixed between moves.
                    float before = distance(bounds.centerX(), bounds.centerY(), lastX, lastY);
                    float after = distance(bounds.centerX(), bounds.centerY(), x, y);
                    // A zero distance would divide by zero or shrink the sticker to nothing.
                    if (before > 0 && after > 0) {
                        float scale = after / before;
                        current.matrix.postScale(scale, scale, bounds.centerX(), bounds.centerY());
                    }
                } else {
                    current.matrix.postTranslate(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                // Up and cancel keep the selection, so the outline stays after the finger lifts.
                return current != null;
        }
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }
}
