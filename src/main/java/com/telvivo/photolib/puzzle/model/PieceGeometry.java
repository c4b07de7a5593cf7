package com.telvivo.photolib.puzzle.model;

import android.graphics.RectF;

/**
 * One cell of a grid layout: its place as fractions of the layout (0..1), and its bounds in view
 * pixels once the layout knows its size.
 */
public class PieceGeometry {
    public final RectF relative;
    private final RectF bounds = new RectF();

    public PieceGeometry(float left, float top, float right, float bottom) {
        relative = new RectF(left, top, right, bottom);
    }

    /**
     * Places the cell in a width x height view: the outer margin keeps it off the view's edges and
     * half the line width keeps it off each neighbour.
     */
    public final void layout(int width, int height, float outerMargin, float lineWidth) {
        float innerWidth = width - 2 * outerMargin;
        float innerHeight = height - 2 * outerMargin;
        float half = lineWidth / 2F;
        bounds.set(outerMargin + relative.left * innerWidth + (relative.left > 0 ? half : 0),
                outerMargin + relative.top * innerHeight + (relative.top > 0 ? half : 0),
                outerMargin + relative.right * innerWidth - (relative.right < 1 ? half : 0),
                outerMargin + relative.bottom * innerHeight - (relative.bottom < 1 ? half : 0));
    }

    public final RectF getAreaBounds() {
        return bounds;
    }

    public final float getLeft() {
        return bounds.left;
    }

    public final float getTop() {
        return bounds.top;
    }

    public final float getRight() {
        return bounds.right;
    }

    public final float getBottom() {
        return bounds.bottom;
    }
}
