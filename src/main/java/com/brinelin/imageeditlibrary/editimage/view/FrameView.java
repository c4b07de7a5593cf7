/*
 * Shows the source image with the chosen frame material baked in, scaled to fit and centred in the
 * view, and optionally dragged by a finger. Setting the image, the frame item or the alpha drops
 * cacheBitmap and invalidates. The next onDraw rebuilds it through getFrameCanvasBitmap, which
 * copies the source and has FrameHelper draw the loaded texture band or shape over the copy.
 * onDraw then builds frameMatrix from a fit-and-centre step followed by drawMatrix, the user's
 * drag. setCategory takes effect only at the next setOptimizationFrame, which reads the category
 * when it loads.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the image with the chosen frame (FrameHelper) at the chosen alpha. While touch is on, a
 * finger moves the preview and a double tap puts it back.
 */
public class FrameView extends View {
    public int frameIndex;
    public Bitmap sourceBitmap;
    public Bitmap frameBitmap;
    public Bitmap textureBitmap;
    /** The image with its frame, as last drawn. */
    public Bitmap cacheBitmap;
    /**
     * Draws into cacheBitmap and is replaced whenever the cache is rebuilt.
     */
    public Canvas cacheCanvas;
    public FrameHelper frameHelper = new FrameHelper();
    /**
     * Rebuilt on every draw: the fit scale, then the centring offset, then drawMatrix.
     */
    public Matrix frameMatrix = new Matrix();
    /**
     * The user's pan, applied after fitting, so its offsets are in view pixels; a double tap or a
     * new source image resets it.
     */
    public Matrix drawMatrix = new Matrix();
    /**
     * drawMatrix as it was at ACTION_DOWN, so each move sets the whole offset from the down point
     * instead of adding up per-event steps.
     */
    public Matrix savedMatrix = new Matrix();
    public Paint framePaint = new Paint();
    public Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public RectF imageRect = new RectF();
    public RectF frameRect = new RectF();
    public PointF touchPoint = new PointF();
    public PointF midPoint = new PointF();
    public GestureDetector gestureDetector;
    private int category = FrameHelper.CATEGORY_TEXTURE;
    private int frameAlpha = 255;
    /**
     * Starts false, so touches are refused until setIsCanTouchAble(true).
     */
    private boolean touchable;
    private OnImageFlingListener flingListener;

    /** Told of a fling across the view. */
    public interface OnImageFlingListener {
        void onFling(float velocityX, float velocityY);
    }

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The fling is forwarded to the listener if there is one, and the double tap clears the
        // drag so the image is centred again.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (flingListener != null) {
                    flingListener.onFling(velocityX, velocityY);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                drawMatrix.reset();
                invalidate();
                return true;
            }
        });
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
        // Drops the framed copy so the next draw rebuilds it from the new image.
        cacheBitmap = null;
        drawMatrix.reset();
        invalidate();
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /** Shows item index of the current category (0: no frame). */
    public void setOptimizationFrame(int index) {
        frameIndex = index;
        // load clears both materials first, so index 0 or an index past the end of the category
        // leaves the image with no frame.
        frameHelper.load(getContext(), category, index);
        cacheBitmap = null;
        invalidate();
    }

    public void setFrameAlpha(int alpha) {
        frameAlpha = alpha;
        // The alpha is baked into the cached copy, so the copy must be rebuilt.
        cacheBitmap = null;
        invalidate();
    }

    public void setFlingListener(OnImageFlingListener flingListener) {
        this.flingListener = flingListener;
    }

    public void setIsCanTouchAble(boolean touchable) {
        this.touchable = touchable;
    }

    /** The image at its own size with the frame drawn on it. */
    public Bitmap getFrameCanvasBitmap() {
        if (cacheBitmap == null && sourceBitmap != null) {
            // A mutable ARGB_8888 copy at the source's own size receives the frame, leaving
            // sourceBitmap untouched and keeping the full resolution for the result.
            cacheBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            cacheCanvas = new Canvas(cacheBitmap);
            frameHelper.draw(cacheCanvas, cacheBitmap.getWidth(), cacheBitmap.getHeight(), frameAlpha);
        }
        return cacheBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap framed = getFrameCanvasBitmap();
        if (framed == null) {
            return;
        }
        // Fits the whole image in the view: a 1080x1920 view and a 2000x1000 image give min(0.54,
        // 1.92) = 0.54, so 1080x540 drawn, shifted down (1920 - 540) / 2 = 690.
        float scale = Math.min((float) getWidth() / framed.getWidth(), (float) getHeight() / framed.getHeight());
        frameMatrix.setScale(scale, scale);
        frameMatrix.postTranslate((getWidth() - framed.getWidth() * scale) / 2, (getHeight() - framed.getHeight() * scale) / 2);
        frameMatrix.postConcat(drawMatrix);
        imageRect.set(0, 0, framed.getWidth(), framed.getHeight());
        // frameRect records where the image lands on screen; it plays no part in the drawing
        // itself.
        frameMatrix.mapRect(frameRect, imageRect);
        canvas.drawBitmap(framed, frameMatrix, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means the view gets no further events for that gesture.
        if (!touchable) {
            return false;
        }
        // Fed first so the double-tap reset and fling are seen even though the drag code below
        // also handles the same events.
        gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            savedMatrix.set(drawMatrix);
            touchPoint.set(event.getX(), event.getY());
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            drawMatrix.set(savedMatrix);
            // Offset from the down point: down at (100,100) and a move to (130,90) give (30,-10)
            // on top of the saved pan.
            drawMatrix.postTranslate(event.getX() - touchPoint.x, event.getY() - touchPoint.y);
            invalidate();
        }
        return true;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        FrameHelper.recycleBitmap(bitmap);
    }
}
