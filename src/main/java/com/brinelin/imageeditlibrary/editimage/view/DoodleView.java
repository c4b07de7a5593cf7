/*
 * Draws strokes into a bitmap layer, paintBit, through paintCanvas, and shows them over an image.
 * In single-image mode, setupBitmap sizes the layer to the image's on-screen rectangle and onDraw
 * draws the image, then the layer, there. In collage mode, setBitmap or onSizeChanged sizes the
 * layer to the view and only the layer is drawn. setMode sets strokePaint to a colour, to
 * clearing, or to a mosaic shader built from a pixelated copy of the source. Touches do nothing
 * until a layer exists. getSaveBitmap stretches the layer over a full-size copy of the source.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alexvasilkov.gestures.views.GestureFrameLayout;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * The doodle tool's view: shows the image where the image view showed it and draws strokes onto
 * a layer over it. Paint lays colour, the eraser clears the layer, mosaic lays a pixelated copy
 * of the image. {@link #getSaveBitmap} merges the layer into the image at its own size.
 */
public class DoodleView extends View {

    public enum Mode {DOODLE, ERASER, MOSAIC}

    /** Told when a stroke starts and ends. */
    public interface PaintTouchListener {
        void onTouchStart();

        void onTouchEnd();
    }

    /** Over a collage: the view is a clear layer over the whole collage, drawing only the strokes. */
    public boolean isCollageMode;
    private boolean isDoodle = true;
    private PaintTouchListener touchListener;

    /**
     * The mosaic's number of blocks across the width; the height gets a proportional count.
     */
    private static final int MOSAIC_BLOCKS = 24;

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap source;
    private Bitmap paintBit;
    private Bitmap mosaicBit;
    private Canvas paintCanvas;
    private final RectF imageRect = new RectF();
    private Mode mode = Mode.DOODLE;
    private int color = Color.WHITE;
    private float lastX, lastY;
    private View commitButton;
    private View compareButton;
    private GestureFrameLayout gestureView;

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(12f);
    }

    /** Takes the image and its place on screen from the image view. */
    public void setupBitmap(Bitmap bitmap, ImageViewTouch imageView) {
        if (bitmap == null || imageView == null || imageView.getBitmapRect() == null) {
            return;
        }
        RectF rect = imageView.getBitmapRect();
        int width = Math.max(1, Math.round(rect.width()));
        int height = Math.max(1, Math.round(rect.height()));
        // A new layer is made only for a different bitmap or a changed on-screen size, so
        // otherwise the existing strokes survive a call.
        if (source != bitmap || paintBit == null || paintBit.getWidth() != width || paintBit.getHeight() != height) {
            paintBit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            paintCanvas = new Canvas(paintBit);
        }
        source = bitmap;
        imageRect.set(rect);
        // Shrinks the image to 24 pixels wide, then enlarges it without filtering, so each pixel
        // becomes a block. For example, 600x400 gives 24 by 24*400/600 = 16, so each block is 25
        // pixels.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, MOSAIC_BLOCKS, Math.max(1, MOSAIC_BLOCKS * height / width), false);
        mosaicBit = Bitmap.createScaledBitmap(small, width, height, false);
        // Reapplies the mode so a mosaic shader is rebuilt on the new mosaicBit; the old shader
        // still holds the previous bitmap.
        setMode(mode);
        invalidate();
    }

    /** A collage's picture under the whole view: the mosaic's source; the strokes stay. */
    public void setBitmap(Bitmap bitmap) {
        // Needs a laid-out view, since the layer and the mosaic are sized to it.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        source = bitmap;
        imageRect.set(0, 0, getWidth(), getHeight());
        if (paintBit == null || paintBit.getWidth() != getWidth() || paintBit.getHeight() != getHeight()) {
            paintBit = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            paintCanvas = new Canvas(paintBit);
        }
        Bitmap small = Bitmap.createScaledBitmap(bitmap, MOSAIC_BLOCKS, Math.max(1, MOSAIC_BLOCKS * getHeight() / getWidth()), false);
        mosaicBit = Bitmap.createScaledBitmap(small, getWidth(), getHeight(), false);
        setMode(mode);
        invalidate();
    }

    /** Whether touches draw; off, the strokes stay and touches pass on. */
    public void setIsDoodle(boolean isDoodle) {
        this.isDoodle = isDoodle;
    }

    public void setOnDoodlerTouchListener(PaintTouchListener listener) {
        touchListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Makes a layer only when none exists; later size changes keep the first layer and its
        // strokes.
        if (isCollageMode && w > 0 && h > 0 && paintBit == null) {
            paintBit = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            paintCanvas = new Canvas(paintBit);
            imageRect.set(0, 0, w, h);
        }
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        // CLEAR makes the stroke wipe the layer's pixels back to transparent.
        strokePaint.setXfermode(mode == Mode.ERASER ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        // The mosaic is the same size as the layer, so the shader paints each stroke with the
        // pixelated copy of exactly what lies under it. Without a mosaicBit, the mosaic mode
        // paints plain colour.
        strokePaint.setShader(mode == Mode.MOSAIC && mosaicBit != null
                ? new BitmapShader(mosaicBit, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) : null);
        // Sets the colour again so a switch between modes keeps the chosen colour.
        strokePaint.setColor(color);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        strokePaint.setColor(color);
    }

    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
    }

    public Bitmap getPaintBit() {
        return paintBit;
    }

    public void setBtnCommit(View commitButton) {
        this.commitButton = commitButton;
    }

    public void setCompareBtn(View compareButton) {
        this.compareButton = compareButton;
    }

    public void setPaintGestureView(GestureFrameLayout gestureView) {
        this.gestureView = gestureView;
    }

    /** Removes every stroke. */
    public void clear() {
        if (paintBit != null) {
            // Clearing the layer's pixels keeps its size and canvas, so drawing can go on at once.
            paintBit.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    /** The image with the strokes on it, at the image's size; null before setupBitmap. */
    public Bitmap getSaveBitmap() {
        if (source == null || paintBit == null) {
            return null;
        }
        // Works on a mutable copy, so the source is left as it is. The screen-sized layer is
        // stretched over the full image; for example, a 540x360 layer on an 1800x1200 image scales
        // by 10/3.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(paintBit, null, new Rect(0, 0, result.getWidth(), result.getHeight()), bitmapPaint);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In collage mode, the picture underneath is shown by other views, so only the strokes are
        // drawn.
        if (isCollageMode) {
            if (paintBit != null) {
                canvas.drawBitmap(paintBit, 0, 0, bitmapPaint);
            }
            return;
        }
        if (source == null || source.isRecycled()) {
            return;
        }
        canvas.drawBitmap(source, null, imageRect, bitmapPaint);
        // The layer has the size of imageRect, so it is drawn unscaled at that rectangle's corner.
        canvas.drawBitmap(paintBit, imageRect.left, imageRect.top, bitmapPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches reach views below when drawing is off or no layer exists
        // yet.
        if (paintCanvas == null || !isDoodle) {
            return false;
        }
        // Shifts the touch into the layer's coordinates, whose origin is the image's top-left on
        // screen.
        float x = event.getX() - imageRect.left;
        float y = event.getY() - imageRect.top;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (touchListener != null) {
                    touchListener.onTouchStart();
                }
                lastX = x;
                lastY = y;
                // A point is drawn so that a tap without movement still leaves a round dot.
                paintCanvas.drawPoint(x, y, strokePaint);
                break;
            case MotionEvent.ACTION_MOVE:
                // Joins the previous point to this one, so fast moves leave no gaps.
                paintCanvas.drawLine(lastX, lastY, x, y, strokePaint);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (touchListener != null) {
                    touchListener.onTouchEnd();
                }
                // Commit and compare appear only once a stroke has ended.
                if (commitButton != null) {
                    commitButton.setVisibility(View.VISIBLE);
                }
                if (compareButton != null) {
                    compareButton.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
        // Redraws after every handled event so the stroke shows as it is drawn.
        invalidate();
        return true;
    }
}
