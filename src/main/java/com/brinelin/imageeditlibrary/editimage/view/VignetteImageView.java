/*
 * Draws the image fitted and centred and shades it with a radial gradient from clear to black
 * around a movable centre. The centre is held as fractions of the image, so the same place applies
 * on screen and at full size. Each touch event moves the centre and shows a guide circle by
 * setting paintAlpha to 255; lifting or cancelling hides it again. getOriginBitmap runs the same
 * gradient over a full-size copy.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the image darkened towards its edges around a centre placed with a finger, by the
 * strength set (0 to 100). While a finger is down a guide ring shows the centre; its alpha is the
 * paint alpha, and the image with the vignette alone is the origin bitmap.
 */
public class VignetteImageView extends View {
    private Bitmap bitmap;
    /**
     * Centre as fractions (0..1) of the image's width and height.
     */
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private int strength = 60;
    /**
     * Alpha of the guide circle, 0 to 255; 0 hides it.
     */
    private float paintAlpha;
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public VignetteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(4);
        guidePaint.setColor(Color.WHITE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setStrength(int strength) {
        this.strength = strength;
        invalidate();
    }

    public int getStrength() {
        return strength;
    }

    public float getPaintAlpha() {
        return paintAlpha;
    }

    public void setPaintAlpha(float paintAlpha) {
        this.paintAlpha = paintAlpha;
        invalidate();
    }

    /** The image with the vignette, at the image's size; null without an image. */
    public Bitmap getOriginBitmap() {
        if (bitmap == null) {
            return null;
        }
        // A mutable copy, so the shading leaves the source bitmap as it was.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        drawVignette(new Canvas(result), new RectF(0, 0, result.getWidth(), result.getHeight()));
        return result;
    }

    private void drawVignette(Canvas canvas, RectF rect) {
        float cx = rect.left + centerX * rect.width();
        float cy = rect.top + centerY * rect.height();
        // Radius is 0.6 of the diagonal: a 1000x750 rect has diagonal 1250, so radius 750, clear
        // out to 300 px and fully shaded at 750.
        float radius = (float) Math.hypot(rect.width(), rect.height()) * 0.6f;
        // strength 0..100 becomes edge alpha 0..255: 60 gives 153.
        int edge = Color.argb(Math.round(strength * 2.55f), 0, 0, 0);
        Paint shade = new Paint();
        // Transparent up to 40% of the radius, then blending to the edge colour; CLAMP keeps that
        // colour beyond the radius.
        shade.setShader(new RadialGradient(cx, cy, radius, new int[]{0, 0, edge},
                new float[]{0, 0.4f, 1}, Shader.TileMode.CLAMP));
        canvas.drawRect(rect, shade);
    }

    private RectF imageRect() {
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        return new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        RectF rect = imageRect();
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
        canvas.save();
        canvas.clipRect(rect);
        drawVignette(canvas, rect);
        canvas.restore();
        if (paintAlpha > 0) {
            // The float alpha is rounded to the paint's int range.
            guidePaint.setAlpha(Math.round(paintAlpha));
            // The guide circle's radius is 20% of the shown image's shorter side.
            canvas.drawCircle(rect.left + centerX * rect.width(), rect.top + centerY * rect.height(),
                    Math.min(rect.width(), rect.height()) * 0.2f, guidePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // Cancel hides the guide and leaves the centre where it was.
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            setPaintAlpha(0);
            return true;
        }
        RectF rect = imageRect();
        // Clamped, so a finger off the image pins the centre to the nearest edge.
        centerX = Math.max(0, Math.min(1, (event.getX() - rect.left) / rect.width()));
        centerY = Math.max(0, Math.min(1, (event.getY() - rect.top) / rect.height()));
        // Down and move show the guide; the lift hides it.
        setPaintAlpha(event.getActionMasked() == MotionEvent.ACTION_UP ? 0 : 255);
        return true;
    }
}
