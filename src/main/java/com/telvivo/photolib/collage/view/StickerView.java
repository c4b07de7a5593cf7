/*
 * Draws the stickers held in items in insertion order and edits one of them at a time by touch.
 * ACTION_DOWN decides what the gesture does, stores that in mode, and records lastX/lastY. Each
 * ACTION_MOVE then applies the change since the previous event to currentItem, and any other
 * action ends the gesture. The touch point goes through the piece's unrotate before every
 * rectangle test.
 */
package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The collage's sticker layer: a tap selects a sticker, a drag moves it, the bottom-right handle
 * scales and turns it, the top-left handle deletes it.
 */
public class StickerView extends View {
    private static final int NONE = 0, MOVE = 1, ROTATE = 2;

    /**
     * Insertion order is drawing order: later entries are drawn over earlier ones, and the hit
     * test walks them backwards so the topmost one wins.
     */
    public Map<Integer, StickerPiece> items = new LinkedHashMap<>();
    public int itemCount;
    public StickerPiece currentItem;
    public boolean editing;
    private int mode;
    private float lastX, lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearSelection() {
        if (currentItem != null) {
            currentItem.selected = false;
            currentItem = null;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerPiece piece : items.values()) {
            piece.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = NONE;
                if (currentItem != null) {
                    float[] p = currentItem.unrotate(x, y);
                    if (currentItem.leftTopTouchRect.contains(p[0], p[1])) {
                        // Removes the first entry whose value is this piece. The gesture ends
                        // here, so no drag follows a delete.
                        items.values().remove(currentItem);
                        currentItem = null;
                        invalidate();
                        return true;
                    }
                    if (currentItem.rightBottomTouchRect.contains(p[0], p[1])) {
                        mode = ROTATE;
                    }
                }
                if (mode == NONE) {
                    StickerPiece hit = null;
                    List<StickerPiece> pieces = new ArrayList<>(items.values());
                    // Walks from last to first and stops at the first hit, so among overlapping
                    // stickers the one drawn on top is chosen.
                    for (int i = pieces.size() - 1; i >= 0 && hit == null; i--) {
                        float[] p = pieces.get(i).unrotate(x, y);
                        if (pieces.get(i).dstRect.contains(p[0], p[1])) {
                            hit = pieces.get(i);
                        }
                    }
                    if (currentItem != null) {
                        currentItem.selected = false;
                    }
                    currentItem = hit;
                    if (hit == null) {
                        invalidate();
                        // Returning false on a down that hits nothing declines the gesture, so the
                        // view gets no move or up events for it.
                        return false;
                    }
                    hit.selected = true;
                    mode = MOVE;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentItem == null) {
                    return true;
                }
                if (mode == MOVE) {
                    currentItem.offset(x - lastX, y - lastY);
                } else if (mode == ROTATE) {
                    float cx = currentItem.dstRect.centerX();
                    float cy = currentItem.dstRect.centerY();
                    float before = (float) Math.hypot(lastX - cx, lastY - cy);
                    float after = (float) Math.hypot(x - cx, y - cy);
                    // Scale is the ratio of the finger's distances from the centre, and the angle
                    // is the change in its direction. Moving from (cx+10, cy) to (cx, cy+20) gives
                    // scale 20/10 = 2 and 90 degrees. The zero check keeps a finger on the exact
                    // centre from dividing by zero.
                    float degrees = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
                    currentItem.scaleAndRotate(before > 0 ? after / before : 1F, degrees);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                // Up, cancel and other actions clear mode, so later moves only track the finger
                // until the next down sets a mode again.
                mode = NONE;
                return true;
        }
    }
}
