package com.example.blendexposure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The double-exposure picture: a foreground laid over a background. The picture is as wide as
 * the screen and as high as the background scaled to that width. The foreground covers it,
 * centred, and then follows {@link #matrix}, which a finger moves and two fingers scale while
 * {@link #setChanged} allows it and no list is open over the view. The foreground is drawn at an
 * opacity, in one of the seven blend modes and, with a shape on, inside that shape; the whole
 * picture goes through the colour filter.
 * Layers: 0 the background, 1 to 7 the picture in that blend mode, 8 the foreground as placed,
 * which the mask editor (MyBitmapView) erases and repairs in place.
 */
public class ExposureView extends View {

    /** Modes 1 to 7: Original, Lighten, Darken, Add, Multiply, Overlay, Screen; 0 is Original too. */
    private static final PorterDuff.Mode[] MODES = {
            PorterDuff.Mode.SRC_OVER, PorterDuff.Mode.SRC_OVER, PorterDuff.Mode.LIGHTEN,
            PorterDuff.Mode.DARKEN, PorterDuff.Mode.ADD, PorterDuff.Mode.MULTIPLY,
            PorterDuff.Mode.OVERLAY, PorterDuff.Mode.SCREEN
    };

    /** The user's move and scale of the foreground, in picture pixels. */
    public Matrix matrix = new Matrix();
    /** The shape the foreground shows in, in picture pixels. */
    public Path shapePath = new Path();

    private Bitmap background, foreground;
    private Bitmap backgroundLayer, foregroundLayer, picture;
    private int alpha = 152;
    private int blendMode = 1;
    private boolean hasShape, changed, isFirstShowMore, isSecondShowMore;
    private final Paint filterPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix viewMatrix = new Matrix();
    private float lastX, lastY, lastSpan;
    private int lastCount;

    public ExposureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExposureView(Context context, Bitmap background, Bitmap foreground) {
        super(context);
        setBackgroundBitmap(background);
        setForegroundBitmap(foreground);
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        background = bitmap;
        backgroundLayer = null;
        foregroundLayer = null;
        setChanged(changed);
    }

    public void setForegroundBitmap(Bitmap bitmap) {
        foreground = bitmap;
        foregroundLayer = null;
        setChanged(changed);
    }

    /** Whether a finger may move the foreground; either way the picture is drawn anew. */
    public void setChanged(boolean changed) {
        this.changed = changed;
        picture = null;
        invalidate();
    }

    public void setIsFirstShowMore(boolean showMore) {
        isFirstShowMore = showMore;
    }

    public void setIsSecondShowMore(boolean showMore) {
        isSecondShowMore = showMore;
    }

    public void setmAlpha(int alpha) {
        this.alpha = Math.min(255, alpha);
        setChanged(changed);
    }

    public void setBlendMode(int mode) {
        blendMode = mode;
        setChanged(changed);
    }

    /** With hasShape, the foreground shows only inside shape, a path in the unit square. */
    public void setShape(boolean hasShape, Path shape) {
        this.hasShape = hasShape;
        if (hasShape) {
            int side = Math.min(pictureWidth(), pictureHeight());
            Matrix fit = new Matrix();
            fit.setScale(side, side);
            fit.postTranslate((pictureWidth() - side) / 2f, (pictureHeight() - side) / 2f);
            shape.transform(fit, shapePath);
        }
        setChanged(changed);
    }

    public void setColorMatrixColorFilter(ColorMatrixColorFilter filter) {
        filterPaint.setColorFilter(filter);
        invalidate();
    }

    /** The bitmap scaled to the picture's width. */
    public Bitmap getScaledBitmap(Bitmap bitmap) {
        int width = pictureWidth();
        return Bitmap.createScaledBitmap(bitmap, width, Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth())), true);
    }

    public Bitmap getLayerBitmap(int layer) {
        if (layer == 0) {
            if (backgroundLayer == null && background != null) {
                backgroundLayer = getScaledBitmap(background);
            }
            return backgroundLayer;
        }
        if (layer == 8) {
            if (foregroundLayer == null) {
                foregroundLayer = Bitmap.createBitmap(pictureWidth(), pictureHeight(), Bitmap.Config.ARGB_8888);
                if (foreground != null) {
                    float scale = Math.max(foregroundLayer.getWidth() / (float) foreground.getWidth(), foregroundLayer.getHeight() / (float) foreground.getHeight());
                    Matrix place = new Matrix();
                    place.setScale(scale, scale);
                    place.postTranslate((foregroundLayer.getWidth() - foreground.getWidth() * scale) / 2, (foregroundLayer.getHeight() - foreground.getHeight() * scale) / 2);
                    place.postConcat(matrix);
                    new Canvas(foregroundLayer).drawBitmap(foreground, place, new Paint(Paint.FILTER_BITMAP_FLAG));
                }
            }
            return foregroundLayer;
        }
        return compose(layer);
    }

    /** The picture in blend mode, scaled down to a thumbnail. */
    public Bitmap getBlendThumbnail(int mode) {
        Bitmap full = compose(mode);
        return Bitmap.createScaledBitmap(full, 120, Math.max(1, full.getHeight() * 120 / full.getWidth()), true);
    }

    private Bitmap compose(int mode) {
        Bitmap result = Bitmap.createBitmap(pictureWidth(), pictureHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (getLayerBitmap(0) != null) {
            canvas.drawBitmap(backgroundLayer, 0, 0, null);
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(alpha);
        paint.setXfermode(new PorterDuffXfermode(MODES[Math.max(0, Math.min(7, mode))]));
        if (hasShape) {
            canvas.clipPath(shapePath);
        }
        canvas.drawBitmap(getLayerBitmap(8), 0, 0, paint);
        return result;
    }

    private int pictureWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    private int pictureHeight() {
        return background == null ? pictureWidth() : Math.max(1, Math.round(background.getHeight() * (float) pictureWidth() / background.getWidth()));
    }

    /** Fits the picture into the view, centred. */
    private float fit() {
        float scale = Math.min(getWidth() / (float) pictureWidth(), getHeight() / (float) pictureHeight());
        viewMatrix.setScale(scale, scale);
        viewMatrix.postTranslate((getWidth() - pictureWidth() * scale) / 2, (getHeight() - pictureHeight() * scale) / 2);
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (background == null) {
            return;
        }
        if (picture == null) {
            picture = compose(blendMode);
        }
        fit();
        canvas.drawBitmap(picture, viewMatrix, filterPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!changed || isFirstShowMore || isSecondShowMore || foreground == null) {
            return super.onTouchEvent(event);
        }
        int count = event.getActionMasked() == MotionEvent.ACTION_UP ? 0 : event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            x += event.getX(i) / event.getPointerCount();
            y += event.getY(i) / event.getPointerCount();
        }
        float span = count > 1 ? (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) : 0;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == lastCount) {
            float scale = fit();
            matrix.postTranslate((x - lastX) / scale, (y - lastY) / scale);
            if (span > 0 && lastSpan > 0) {
                float[] focus = {x, y};
                Matrix toPicture = new Matrix();
                viewMatrix.invert(toPicture);
                toPicture.mapPoints(focus);
                matrix.postScale(span / lastSpan, span / lastSpan, focus[0], focus[1]);
            }
            foregroundLayer = null;
            setChanged(true);
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
        lastCount = count;
        return true;
    }
}
