/*
 * Shows and builds the image with a solid border around it. The border's thickness in pixels is
 * borderWidth percent of the image's shorter side, recomputed on each use by border().
 * getCompoundBitmap draws the framed image at full resolution. onDraw draws the same layout scaled
 * to fit and centred in the view, so the preview matches the result.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the image inside a border of a colour and a width (a percentage of the image's shorter
 * side); the compound bitmap is the image with the border around it.
 */
public class BorderView extends View {
    private Bitmap bitmap;
    private int borderColor = Color.WHITE;
    /**
     * A percentage of the image's shorter side, not pixels.
     */
    private int borderWidth = 5;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    private int border() {
        // For example, a 1000x800 image at 5 gives round(800 * 5 / 100) = 40 pixels. It needs a
        // bitmap to be set.
        return Math.round(Math.min(bitmap.getWidth(), bitmap.getHeight()) * borderWidth / 100f);
    }

    public Bitmap getCompoundBitmap() {
        int b = border();
        // The border is added on every side, so a 1000x800 image with a 40 pixel border gives
        // 1080x880.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth() + 2 * b, bitmap.getHeight() + 2 * b, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(borderColor);
        canvas.drawBitmap(bitmap, b, b, paint);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        int b = border();
        float w = bitmap.getWidth() + 2 * b;
        float h = bitmap.getHeight() + 2 * b;
        // The whole framed size, border included, is fitted to the view and the offset centres it.
        float scale = Math.min(getWidth() / w, getHeight() / h);
        canvas.save();
        canvas.translate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
        canvas.scale(scale, scale);
        Paint fill = new Paint();
        fill.setColor(borderColor);
        // Drawn after the scale, so the border shrinks with the image and keeps its proportion on
        // screen.
        canvas.drawRect(new RectF(0, 0, w, h), fill);
        canvas.drawBitmap(bitmap, b, b, paint);
        canvas.restore();
    }
}
