package com.telvivo.photolib.FreePuzzle;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * One photo of the free collage: its bitmap placed by matrix; bounds is the photo's rectangle in
 * view pixels before rotation, rotation the angle it is drawn at.
 */
public class FreePuzzleItem {
    public Bitmap bitmap;
    public Matrix matrix = new Matrix();
    public RectF bounds = new RectF();
    public float rotation;
    public boolean flipHorizontal, flipVertical;
    boolean selected;

    FreePuzzleItem(Bitmap bitmap, float centerX, float centerY, float width, float rotation) {
        this.bitmap = bitmap;
        float scale = width / bitmap.getWidth();
        matrix.postScale(scale, scale);
        matrix.postTranslate(centerX - width / 2F, centerY - bitmap.getHeight() * scale / 2F);
        this.rotation = 0;
        updateBounds();
        rotate(rotation);
    }

    /** Recomputes bounds from the matrix with the rotation taken out. */
    final void updateBounds() {
        Matrix unrotated = new Matrix(matrix);
        float[] center = {bitmap.getWidth() / 2F, bitmap.getHeight() / 2F};
        matrix.mapPoints(center);
        unrotated.postRotate(-rotation, center[0], center[1]);
        unrotated.mapRect(bounds, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
    }

    public void rotate(float degrees) {
        rotation = (rotation + degrees) % 360F;
        matrix.postRotate(degrees, bounds.centerX(), bounds.centerY());
    }

    final void scale(float factor) {
        matrix.postScale(factor, factor, bounds.centerX(), bounds.centerY());
        updateBounds();
    }

    final void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        bounds.offset(dx, dy);
    }

    /** Whether a point lies on the photo, rotation included. */
    final boolean contains(float x, float y) {
        float[] point = {x, y};
        Matrix unrotate = new Matrix();
        unrotate.postRotate(-rotation, bounds.centerX(), bounds.centerY());
        unrotate.mapPoints(point);
        return bounds.contains(point[0], point[1]);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void release() {
        bitmap = null;
        matrix.reset();
    }
}
