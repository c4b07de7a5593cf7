package com.telvivo.photolib.FreePath;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.telvivo.photolib.FreePath.model.CollageLayoutModel;

/**
 * One cell of a path layout with its photo: layoutModel holds just this cell, drawRect is the
 * layout's rectangle in view pixels, path the cell's outline there and bounds its bounding box;
 * the matrix places the photo (centre crop of the box, then the user's moves).
 */
public class FreePathItem {
    public Bitmap bitmap;
    public Matrix matrix = new Matrix();
    public RectF bounds = new RectF();
    public Rect drawRect;
    public Path path;
    public CollageLayoutModel layoutModel;
    public boolean flipHorizontal, flipVertical, selected;

    FreePathItem(CollageLayoutModel layoutModel, Rect drawRect, float margin, Bitmap bitmap) {
        this.layoutModel = layoutModel;
        this.drawRect = drawRect;
        path = layoutModel.pieces.get(0).toPath(drawRect, margin);
        path.computeBounds(bounds, true);
        setBitmap(bitmap);
    }

    final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        matrix.reset();
        if (bitmap == null || bounds.isEmpty()) {
            return;
        }
        float scale = Math.max(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
        matrix.postScale(scale, scale);
        matrix.postTranslate(bounds.centerX() - bitmap.getWidth() * scale / 2F, bounds.centerY() - bitmap.getHeight() * scale / 2F);
    }

    public void rotate(float degrees) {
        matrix.postRotate(degrees, bounds.centerX(), bounds.centerY());
        if (bitmap != null) {
            RectF mapped = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(mapped);
            float scale = Math.max(bounds.width() / mapped.width(), bounds.height() / mapped.height());
            if (scale > 1F) {
                matrix.postScale(scale, scale, bounds.centerX(), bounds.centerY());
            }
        }
    }

    public void release() {
        bitmap = null;
        matrix.reset();
    }
}
