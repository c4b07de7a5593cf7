/*
 * Rebuilds a full-size preview with apply whenever the image, the strength or the focus changes,
 * and draws it fitted and centred. apply blurs by shrinking and re-enlarging the image, then lays
 * a sharp copy over the blur through a vertical alpha mask, so a band stays sharp and fades into
 * the blur above and below. Lifting a finger sets the focus from where it lifted within the shown
 * image.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the image with a tilt-shift effect: a sharp horizontal band, placed with a finger, and
 * the rest blurred by the strength set (0 to 100).
 */
public class TiltShiftImageView extends View {
    private Bitmap bitmap;
    private Bitmap preview;
    /** The band's centre, as a fraction of the image height. */
    private float focus = 0.5f;
    /** The band's half height, as a fraction of the image height. */
    private static final float BAND = 0.15f;
    /**
     * Sets the shrink factor 1 + strength / 8 with integer division: 0 gives 1 (no blur), 50 gives
     * 7, 100 gives 13.
     */
    private int strength = 50;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public TiltShiftImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        refresh();
    }

    public void setStrength(int strength) {
        this.strength = strength;
        refresh();
    }

    public int getStrength() {
        return strength;
    }

    public void setFocus(float focus) {
        // Clamped to 0..1 so the band's centre stays on the image.
        this.focus = Math.max(0, Math.min(1, focus));
        refresh();
    }

    private void refresh() {
        preview = bitmap == null ? null : apply(bitmap);
        invalidate();
    }

    /** The effect as placed now, on source at its own size. */
    public Bitmap apply(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int factor = 1 + strength / 8;
        // At strength 50 a 1200x800 image shrinks to 171x114 and comes back to 1200x800, blurred;
        // Math.max keeps tiny images at least 1 px.
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, w / factor), Math.max(1, h / factor), true);
        // Copied mutable because the sharp layer is drawn into it below.
        Bitmap result = Bitmap.createScaledBitmap(small, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        Bitmap sharp = source.copy(Bitmap.Config.ARGB_8888, true);
        Paint mask = new Paint();
        float top = (focus - BAND) * h;
        float bottom = (focus + BAND) * h;
        // The gradient spans focus ± 0.3h with stops at a third and two thirds, so it is opaque
        // over focus ± 0.1h and clear from focus ± 0.3h outward (CLAMP). With h = 1000 and focus
        // 0.5, rows 400 to 600 stay sharp and the blur is full above 200 and below 800.
        mask.setShader(new LinearGradient(0, top - BAND * h, 0, bottom + BAND * h,
                new int[]{0, 0xFF000000, 0xFF000000, 0},
                new float[]{0, 1 / 3f, 2 / 3f, 1}, Shader.TileMode.CLAMP));
        // DST_IN keeps the sharp pixels only in proportion to the mask's alpha.
        mask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        new Canvas(sharp).drawRect(0, 0, w, h, mask);
        // The masked sharp copy is drawn over the blur with the default source-over blend.
        new Canvas(result).drawBitmap(sharp, 0, 0, null);
        return result;
    }

    private RectF imageRect() {
        // Needs bitmap set; every caller checks for null first.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        return new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (preview != null) {
            canvas.drawBitmap(preview, new Rect(0, 0, preview.getWidth(), preview.getHeight()), imageRect(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // Only the lift moves the focus: an image shown from y = 300 to 900 and a lift at 450 give
        // focus 0.25.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            RectF rect = imageRect();
            setFocus((event.getY() - rect.top) / rect.height());
        }
        return true;
    }
}
