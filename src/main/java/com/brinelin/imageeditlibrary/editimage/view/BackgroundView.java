/*
 * Composes a square: a fill of a colour, a repeated pattern or a centre-cropped picture, with
 * srcBitmap fitted and centred on top. getCompoundBitmap draws it at full size, side max(srcWidth,
 * srcHeight). onDraw draws the same thing on screen, around the rectangle held in the rect fields.
 * Both go through drawCompound, so the preview and the result share one layout. Callers set
 * srcBitmap, its size fields and the rect fields directly, then call refresh.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the image in the middle of a square filled around it with a colour or an image: the
 * dream and light images ("type_one", "type_three") cover the square, the graphic ones
 * ("type_four") repeat as a pattern. The compound bitmap is that square.
 */
public class BackgroundView extends View {
    /** Where the image stands in the view; srcBitmap is scaled to its size. */
    public RectF bitmapRect;
    /**
     * Bounds of the image on screen, set from outside. onDraw centres its square on them and sizes
     * it from their longer side.
     */
    public float rectLeft;
    public float rectTop;
    public float rectRight;
    public float rectBottom;
    public Bitmap srcBitmap;
    public int srcWidth;
    public int srcHeight;
    public Bitmap fillBitmap;
    /**
     * Starts as a colour fill; a bitmap fill is used only after this is set to false and a usable
     * fillBitmap is present.
     */
    private boolean isFillColor = true;
    private int fillColor;
    /**
     * Any type other than "type_four", this default included, takes the centre-crop branch of
     * drawCompound. The setter doesn't invalidate, so the change shows on the next redraw.
     */
    private String fillBitmapType = "type_two";
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refresh() {
        invalidate();
    }

    public void setIsFillColor(boolean isFillColor) {
        this.isFillColor = isFillColor;
        invalidate();
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        invalidate();
    }

    public void setFillBitmapType(String fillBitmapType) {
        this.fillBitmapType = fillBitmapType;
    }

    public void setFillBitmap(Bitmap fillBitmap) {
        this.fillBitmap = fillBitmap;
        invalidate();
    }

    /** The square of side max(srcWidth, srcHeight), filled, with the image in its middle. */
    public Bitmap getCompoundBitmap() {
        // For example, an 800x600 source gives an 800x800 square with the image at y 100 to 700.
        int side = Math.max(srcWidth, srcHeight);
        Bitmap result = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        drawCompound(new Canvas(result), new RectF(0, 0, side, side));
        return result;
    }

    private void drawCompound(Canvas canvas, RectF square) {
        // Falls back to the colour fill when no bitmap is present or it has been recycled, even if
        // isFillColor is false.
        if (isFillColor || fillBitmap == null || fillBitmap.isRecycled()) {
            Paint fill = new Paint();
            fill.setColor(fillColor);
            canvas.drawRect(square, fill);
        } else if ("type_four".equals(fillBitmapType)) {
            Paint pattern = new Paint();
            pattern.setShader(new BitmapShader(fillBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            canvas.save();
            // A BitmapShader tiles from the canvas origin, so translating first starts the pattern
            // at the square's top-left corner.
            canvas.translate(square.left, square.top);
            canvas.drawRect(0, 0, square.width(), square.height(), pattern);
            canvas.restore();
        } else {
            int w = fillBitmap.getWidth();
            int h = fillBitmap.getHeight();
            // Takes the largest centred square of the fill picture, so it isn't stretched. For
            // example, 1200x800 gives crop 800 and src (200, 0, 1000, 800), scaled onto the whole
            // square.
            int crop = Math.min(w, h);
            Rect src = new Rect((w - crop) / 2, (h - crop) / 2, (w + crop) / 2, (h + crop) / 2);
            canvas.drawBitmap(fillBitmap, src, square, paint);
        }
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            // Fits the source's longer side to the square's side and centres the shorter side.
            float scale = square.width() / Math.max(srcWidth, srcHeight);
            float w = srcWidth * scale;
            float h = srcHeight * scale;
            RectF dst = new RectF(square.centerX() - w / 2, square.centerY() - h / 2, square.centerX() + w / 2, square.centerY() + h / 2);
            canvas.drawBitmap(srcBitmap, null, dst, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmapRect == null || srcBitmap == null) {
            return;
        }
        // The side is the rect's longer side, capped at the view's shorter side. For example, a
        // 600x400 rect in a 1080x1500 view gives a 600-wide square centred on the rect.
        float side = Math.min(Math.max(rectRight - rectLeft, rectBottom - rectTop), Math.min(getWidth(), getHeight()));
        float cx = (rectLeft + rectRight) / 2;
        float cy = (rectTop + rectBottom) / 2;
        drawCompound(canvas, new RectF(cx - side / 2, cy - side / 2, cx + side / 2, cy + side / 2));
    }
}
