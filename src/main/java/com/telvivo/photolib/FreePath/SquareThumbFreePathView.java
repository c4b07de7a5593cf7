/*
 * Draws a square preview of a path layout. onMeasure trims the view to its smaller measured side.
 * onDraw maps each piece into the view with a 2 px inset, and either centre-crops the photo stored
 * at that piece's index into the cell or fills the cell light grey. Optional strokes in the shared
 * border paint outline each cell and the whole square. The setters for model, colour, photos and
 * the selection frame invalidate; the other flag setters and setBorderStrokeWidth don't, so those
 * changes show at the next redraw.
 */
package com.telvivo.photolib.FreePath;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.telvivo.photolib.FreePath.model.CollageLayoutModel;
import com.telvivo.photolib.FreePath.model.CollageLayoutPiece;

import java.util.List;

/** A square thumbnail of a path layout: its cells filled grey (or with photos) and outlined. */
public class SquareThumbFreePathView extends View {
    private CollageLayoutModel model;
    /**
     * Keyed by cell index, so photos can be set for any cell in any order; indexes beyond the
     * layout's pieces are never drawn.
     */
    private final SparseArray<Bitmap> bitmaps = new SparseArray<>();
    private boolean needDrawPathBorder, needDrawOuterBorder, needDrawWhiteBorder;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SquareThumbFreePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Color.LTGRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.DKGRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // E.g. a measured 300x200 becomes 200x200.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    public void setNeedDrawPathBorder(boolean need) {
        needDrawPathBorder = need;
    }

    public void setNeedDrawOuterBorder(boolean need) {
        needDrawOuterBorder = need;
    }

    public void setBorderStrokeWidth(float width) {
        borderPaint.setStrokeWidth(width);
    }

    public void setCollageLayoutModel(CollageLayoutModel model) {
        this.model = model;
        invalidate();
    }

    /** Shows the thumbnail as chosen: a thicker frame in the border colour. */
    public void setNeedDrawWhiteBorder(boolean need) {
        needDrawWhiteBorder = need;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBitmap(Bitmap bitmap, int index) {
        bitmaps.put(index, bitmap);
        invalidate();
    }

    public void setBitmaps(List<Bitmap> list) {
        for (int i = 0; i < list.size(); i++) {
            // Overwrites only indexes 0 to size - 1; photos set earlier at higher indexes stay.
            bitmaps.put(i, list.get(i));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (model == null) {
            return;
        }
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        for (int i = 0; i < model.pieces.size(); i++) {
            CollageLayoutPiece piece = model.pieces.get(i);
            Path path = piece.toPath(rect, 2F);
            Bitmap bitmap = bitmaps.get(i);
            if (bitmap != null) {
                RectF bounds = new RectF();
                path.computeBounds(bounds, true);
                // The larger scale covers the cell's box. E.g. a 100x50 box and a 400x400 photo
                // give 0.25, a 100x100 image centred, with 25 px cropped above and below.
                float scale = Math.max(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                matrix.postTranslate(bounds.centerX() - bitmap.getWidth() * scale / 2F, bounds.centerY() - bitmap.getHeight() * scale / 2F);
                canvas.save();
                canvas.clipPath(path);
                canvas.drawBitmap(bitmap, matrix, null);
                canvas.restore();
            } else {
                canvas.drawPath(path, fillPaint);
            }
            if (needDrawPathBorder) {
                canvas.drawPath(path, borderPaint);
            }
        }
        if (needDrawOuterBorder || needDrawWhiteBorder) {
            // The selection frame uses three times the stroke width, inset 3 px. The plain outer
            // border is inset half a pixel so a thin stroke isn't cut off at the view edge.
            float inset = needDrawWhiteBorder ? 3F : 0.5F;
            float stroke = borderPaint.getStrokeWidth();
            if (needDrawWhiteBorder) {
                borderPaint.setStrokeWidth(stroke * 3F);
            }
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
            // The stroke width is restored because the same paint draws the cell outlines on the
            // next draw.
            borderPaint.setStrokeWidth(stroke);
        }
    }
}
