/*
 * Shows a bitmap scaled and centred in the view, and shifts the hue, saturation or lightness of
 * only those pixels whose hue falls in one of eight 45-degree bands. setBitmap copies the source,
 * fits it to the view through drawMatrix, and fills two byte arrays: originalPixels, the base that
 * passes read from, and workingPixels, which is the backing array of pixelBuffer. An adjustment
 * runs either through adjustChannel on a new thread or through AdjustTask. It converts each base
 * pixel to HSL in the shared hsl array and lets adjustPixel write the shifted colour into
 * workingPixels. The buffer is then copied into the bitmap and a redraw is requested. setBitmap
 * must run after layout, and setCurrentRange must run before any adjustment; reset drops the
 * arrays.
 */
package com.bramerel.seniorEditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.base.common.loading.RotateLoading;

import java.nio.ByteBuffer;

public class HSLView extends View {

    /**
     * Eight hue bands, each 45 degrees wide: red spans 337.5 to 22.5 across the wrap at 0, and
     * each later value is the next band up the wheel, ending with pink at 292.5 to 337.5.
     */
    public enum colorRange {
        red,
        orange,
        yellow,
        green,
        blue,
        indigo,
        purple,
        pink
    }

    private RotateLoading spinView;

    private Matrix drawMatrix;
    /**
     * Mutable ARGB_8888 copy made by setBitmap; onDraw draws it and passes overwrite its pixels,
     * so the bitmap passed to setBitmap is not written.
     */
    private Bitmap bitmap;
    /**
     * Holds four bytes per pixel; its backing array is workingPixels, so it is what gets copied
     * back into bitmap after a pass.
     */
    private ByteBuffer pixelBuffer;
    /**
     * Must be set before an adjustment runs: both passes switch on it, and switching on a null
     * enum throws NullPointerException.
     */
    private colorRange currentRange;
    public byte[] workingPixels;
    /**
     * Every pass reads these bytes, not the working ones, so with the same channel a delta is
     * measured from this base each time: hue +30 followed by hue +40 ends at +40, not +70.
     */
    public byte[] originalPixels;
    public AdjustTask applyTask = null;
    /**
     * Static scratch for the three converted bytes, shared by all instances.
     */
    private static byte[] rgbBuffer = new byte[3];
    /**
     * Component adjustPixel shifts: 0 hue, 1 saturation, 2 lightness; any other value leaves the
     * HSL unchanged but still rewrites the pixel through the conversion.
     */
    public int channel = 0;
    /**
     * Scratch triple filled by RGBToHSL and then edited by adjustPixel: hue in degrees from 0 to
     * under 360, saturation and lightness from 0 to 1.
     */
    private float[] hsl = new float[3];
    /**
     * Set by adjustChannel and cleared by its thread; volatile so the waiting loops on other
     * threads see the change.
     */
    public volatile boolean applying = false;

    public HSLView(Context context) {
        super(context);
        initMatrix();
    }

    public HSLView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initMatrix();
    }

    public HSLView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMatrix();
    }

    /**
     * Reads the view's size, so it must run after layout; before that, width and height are 0 and
     * the scale comes out 0 for any bitmap.
     */
    public void setBitmap(Bitmap sourceBitmap) {

        if (sourceBitmap == null) return;

        float viewWidth = getWidth();
        float viewHeight = getHeight();

        int bitmapWidth = sourceBitmap.getWidth();
        int bitmapHeight = sourceBitmap.getHeight();

        drawMatrix.reset();

        // Stays 1 when no branch below matches, for example a bitmap exactly the view's size, or
        // as wide as the view but shorter.
        float scale = 1.0F;

        // Wider only: fit the width. View 1080x1920 and bitmap 2160x1000 give 1080 / 2160 = 0.5.
        if (bitmapWidth > viewWidth && bitmapHeight <= viewHeight) {
            scale = viewWidth * 1.0F / bitmapWidth;
        }
        if (bitmapHeight > viewHeight && bitmapWidth < viewWidth) {
            scale = viewHeight * 1.0F / bitmapHeight;
        }
        // Larger both ways: the tighter ratio shrinks it until one edge fits and the other is
        // inside.
        if (bitmapWidth > viewWidth && bitmapHeight > viewHeight) {
            scale = Math.min(viewWidth * 1.0F / bitmapWidth, viewHeight * 1.0F / bitmapHeight);
        }
        // Smaller both ways enlarges by the tighter ratio: a 540x480 bitmap in 1080x1920 takes
        // min(2, 4) = 2 and becomes 1080x960.
        if (bitmapWidth < viewWidth && bitmapHeight < viewHeight) {
            scale = Math.min(viewWidth * 1.0F / bitmapWidth, viewHeight * 1.0F / bitmapHeight);
        }
        if (bitmapWidth == viewWidth && bitmapHeight > viewHeight) {
            scale = viewHeight * 1.0F / bitmapHeight;
        }
        // Centres the scaled bitmap; in the 0.5 example translateX = 540 - (1080 + 0.5) / 2 =
        // -0.25 and translateY = 960 - (500 + 0.5) / 2 = 709.75.
        float translateX = viewWidth / 2.0F - ((bitmapWidth * scale + 0.5F) / 2);
        float translateY = viewHeight / 2.0F - ((bitmapHeight * scale + 0.5F) / 2);

        // Scale is applied before translate, so the offsets are in view pixels and are not scaled.
        drawMatrix.postScale(scale, scale);
        drawMatrix.postTranslate(translateX, translateY);

        // A mutable ARGB_8888 copy gives four bytes per pixel and lets copyPixelsFromBuffer write
        // back into it later.
        bitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

        final int bytesCount = bitmap.getByteCount();

        pixelBuffer = ByteBuffer.allocate(bytesCount);
        workingPixels = new byte[bytesCount];
        originalPixels = new byte[bytesCount];

        // workingPixels shares the buffer's backing array, so edits go straight into the buffer
        bitmap.copyPixelsToBuffer(pixelBuffer);
        workingPixels = pixelBuffer.array();
        // Snapshot of the unedited pixels that the passes read from.
        System.arraycopy(workingPixels, 0, originalPixels, 0, workingPixels.length);

        invalidate();
    }

    public void setCurrentRange(colorRange range) {
        currentRange = range;
    }

    public colorRange getCurrentRange() {
        return currentRange;
    }

    /**
     * Runs the same band pass as adjustChannel, taking the delta as its first argument and showing
     * spinView around it; spinView must be set through setHslSpinKitView before execute. It
     * neither sets applying nor copies the working pixels into the base.
     */
    public final class AdjustTask extends AsyncTask<Float, Void, Void> {
        @Override
        protected final Void doInBackground(Float[] floats) {
            switch (currentRange) {
                case red: {
                    // Steps four bytes per pixel; the first three are treated as red, green and
                    // blue, and the fourth is never written.
                    for (int i = 0; i < originalPixels.length; i += 4) {
                        ColorUtils.RGBToHSL(
                                originalPixels[i] & 0xFF,
                                originalPixels[i + 1] & 0xFF,
                                originalPixels[i + 2] & 0xFF,
                                hsl);
                        // Red is the only band that crosses 0, so it takes an OR: hue 350 and hue
                        // 10 both match. A hue exactly on a boundary, such as 22.5, fits two
                        // bands, but only the selected band is tested.
                        if (hsl[0] <= 22.5 || hsl[0] >= 337.5) {
                            adjustPixel(i, floats[0]);
                        }
                    }
                    break;
                }
                case orange: {
                    for (int i = 0; i < originalPixels.length; i += 4) {
                        ColorUtils.RGBToHSL(
                                originalPixels[i] & 0xFF,
                                originalPixels[i + 1] & 0xFF,
                                originalPixels[i + 2] & 0xFF,
                                hsl);
                        if (22.5 <= hsl[0] && hsl[0] <= 67.5) {
                            adjustPixel(i, floats[0]);
                        }
                    }
                    break;
                }
                case yellow: {
                    for (int i = 0; i < originalPixels.length; i += 4) {
                        ColorUtils.RGBToHSL(
                                originalPixels[i] & 0xFF,
                                originalPixels[i + 1] & 0xFF,
                                originalPixels[i + 2] & 0xFF,
                                hsl);
                        if (67.5 <= hsl[0] && hsl[0] <= 112.5) {
                            adjustPixel(i, floats[0]);
                        }
                    }
                    break;
                }
                case green: {
                    for (int i = 0; i < originalPixels.length; i += 4) {
                        ColorUtils.RGBToHSL(
                                originalPixels[i] & 0xFF,
                                originalPixels[i + 1] & 0xFF,
                                originalPixels[i + 2] & 0xFF,
                                hsl);
                        if (112.5 <= hsl[0] && hsl[0] <= 157.5) {
                            adjustPixel(i, floats[0]);
                        }
                    }
                    break;
                }
                case blue: {
                    for (int i = 0; i < originalPixels.length; i += 4) {
                        ColorUtils.RGBToHSL(
                                originalPixels[i] & 0xFF,
                                originalPixels[i + 1] & 0xFF,
                                originalPixels[i + 2] & 0xFF,
                                hsl);
                        if (157.5 <= hsl[0] && hsl[0] <= 202.5) {
                            adjustPixel(i, floats[0]);
                        }
                    }
                    break;
                }
                case indigo: {
                    for (int i = 0; i < originalPixels.length; i += 4) {
                        ColorUtils.RGBToHSL(
                                originalPixels[i] & 0xFF,
                                originalPixels[i + 1] & 0xFF,
                                originalPixels[i + 2] & 0xFF,
                                hsl);
                        if (202.5 <= hsl[0] && hsl[0] <= 247.5) {
                            adjustPixel(i, floats[0]);
                        }
                    }
                    break;
                }
                case purple: {
                    for (int i = 0; i < originalPixels.length; i += 4) {
                        ColorUtils.RGBToHSL(
                                originalPixels[i] & 0xFF,
                                originalPixels[i + 1] & 0xFF,
                                originalPixels[i + 2] & 0xFF,
                                hsl);
                        if (247.5 <= hsl[0] && hsl[0] <= 292.5) {
                            adjustPixel(i, floats[0]);
                        }
                    }
                    break;
                }
                case pink: {
                    for (int i = 0; i < originalPixels.length; i += 4) {
                        ColorUtils.RGBToHSL(
                                originalPixels[i] & 0xFF,
                                originalPixels[i + 1] & 0xFF,
                                originalPixels[i + 2] & 0xFF,
                                hsl);
                        if (292.5 <= hsl[0] && hsl[0] <= 337.5) {
                            adjustPixel(i, floats[0]);
                        }
                    }
                    break;
                }
            }
            // copyPixelsToBuffer left the position at the end of the buffer; rewinding lets
            // copyPixelsFromBuffer read all of it from the start.
            pixelBuffer.rewind();
            bitmap.copyPixelsFromBuffer(pixelBuffer);
            return null;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the spinner can be shown here.
            spinView.setVisibility(VISIBLE);
            spinView.start();
        }

        @Override
        protected final void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after the pass, so invalidate can be called directly.
            invalidate();
            spinView.stop();
            spinView.setVisibility(GONE);
        }
    }


    /**
     * Starts a pass that shifts channelIndex by delta for every pixel in currentRange and returns
     * without waiting for it; the caller blocks only while an earlier pass is still running.
     */
    public final void adjustChannel(final int channelIndex, final float delta) {
        // One adjustment at a time: each reads and writes the shared pixel arrays.
        while (applying) Thread.yield();
        // switching channel keeps the edits made so far as the new base
        if (channel != channelIndex) {
            System.arraycopy(workingPixels, 0, originalPixels, 0, workingPixels.length);
            channel = channelIndex;
        }
        // Stays true until the background thread has ended. That thread asks for a redraw once
        // the bitmap holds the result.
        applying = true;
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // A pass that ends, failed or not, lets the next one run.
                try {
                    apply();
                } finally {
                    applying = false;
                }
            }

            // Reads each base pixel from originalPixels and writes only matching ones into
            // workingPixels, so pixels outside the band keep whatever workingPixels already holds
            // from earlier passes.
            private void apply() {
                switch (HSLView.this.currentRange) {
                    case red: {
                        for (int i = 0; i < originalPixels.length; i += 4) {
                            ColorUtils.RGBToHSL(
                                    originalPixels[i] & 0xFF,
                                    originalPixels[i + 1] & 0xFF,
                                    originalPixels[i + 2] & 0xFF,
                                    hsl);
                            if (hsl[0] <= 22.5 || hsl[0] >= 337.5) {
                                adjustPixel(i, delta);
                            }
                        }
                        break;
                    }
                    case orange: {
                        for (int i = 0; i < originalPixels.length; i += 4) {
                            ColorUtils.RGBToHSL(
                                    originalPixels[i] & 0xFF,
                                    originalPixels[i + 1] & 0xFF,
                                    originalPixels[i + 2] & 0xFF,
                                    hsl);
                            if (22.5 <= hsl[0] && hsl[0] <= 67.5) {
                                adjustPixel(i, delta);
                            }
                        }
                        break;
                    }
                    case yellow: {
                        for (int i = 0; i < originalPixels.length; i += 4) {
                            ColorUtils.RGBToHSL(
                                    originalPixels[i] & 0xFF,
                                    originalPixels[i + 1] & 0xFF,
                                    originalPixels[i + 2] & 0xFF,
                                    hsl);
                            if (67.5 <= hsl[0] && hsl[0] <= 112.5) {
                                adjustPixel(i, delta);
                            }
                        }
                        break;
                    }
                    case green: {
                        for (int i = 0; i < originalPixels.length; i += 4) {
                            ColorUtils.RGBToHSL(
                                    originalPixels[i] & 0xFF,
                                    originalPixels[i + 1] & 0xFF,
                                    originalPixels[i + 2] & 0xFF,
                                    hsl);
                            if (112.5 <= hsl[0] && hsl[0] <= 157.5) {
                                adjustPixel(i, delta);
                            }
                        }
                        break;
                    }
                    case blue: {
                        for (int i = 0; i < originalPixels.length; i += 4) {
                            ColorUtils.RGBToHSL(
                                    originalPixels[i] & 0xFF,
                                    originalPixels[i + 1] & 0xFF,
                                    originalPixels[i + 2] & 0xFF,
                                    hsl);
                            if (157.5 <= hsl[0] && hsl[0] <= 202.5) {
                                adjustPixel(i, delta);
                            }
                        }
                        break;
                    }
                    case indigo: {
                        for (int i = 0; i < originalPixels.length; i += 4) {
                            ColorUtils.RGBToHSL(
                                    originalPixels[i] & 0xFF,
                                    originalPixels[i + 1] & 0xFF,
                                    originalPixels[i + 2] & 0xFF,
                                    hsl);
                            if (202.5 <= hsl[0] && hsl[0] <= 247.5) {
                                adjustPixel(i, delta);
                            }
                        }
                        break;
                    }
                    case purple: {
                        for (int i = 0; i < originalPixels.length; i += 4) {
                            ColorUtils.RGBToHSL(
                                    originalPixels[i] & 0xFF,
                                    originalPixels[i + 1] & 0xFF,
                                    originalPixels[i + 2] & 0xFF,
                                    hsl);
                            if (247.5 <= hsl[0] && hsl[0] <= 292.5) {
                                adjustPixel(i, delta);
                            }
                        }
                        break;
                    }
                    case pink: {
                        for (int i = 0; i < originalPixels.length; i += 4) {
                            ColorUtils.RGBToHSL(
                                    originalPixels[i] & 0xFF,
                                    originalPixels[i + 1] & 0xFF,
                                    originalPixels[i + 2] & 0xFF,
                                    hsl);
                            if (292.5 <= hsl[0] && hsl[0] <= 337.5) {
                                adjustPixel(i, delta);
                            }
                        }
                        break;
                    }
                }
                pixelBuffer.rewind();
                bitmap.copyPixelsFromBuffer(pixelBuffer);
                // This is not the UI thread, so the redraw is queued with postInvalidate instead
                // of invalidate.
                postInvalidate();
            }
        }).start();

    }

    /**
     * Expects hsl to hold the HSL of the pixel at byte offset i, as the band loop leaves it;
     * shifts one component by f, converts back to RGB and writes three bytes into workingPixels.
     */
    private void adjustPixel(int i, float f) {
        switch (channel) {
            case 0: {
                // hue wraps around the colour wheel
                float hue = hsl[channel] + f;
                // One full turn is added or removed, which covers any f from -360 to 360: hue 350
                // plus 20 gives 370 and is stored as 10.
                if (hue < 0) {
                    hsl[channel] = hue + 360;
                } else if (hue >= 360) {
                    hsl[channel] = hue - 360;
                } else {
                    hsl[channel] = hue;
                }
                break;
            }
            case 1:
            case 2: {
                // Saturation and lightness are clamped to 0..1, not wrapped: 0.9 plus 0.3 gives
                // 1.2, stored as 1.
                float s = hsl[channel] + f;
                if (s < 0) {
                    hsl[channel] = 0;
                } else {
                    hsl[channel] = Math.min(s, 1);
                }
                break;
            }
        }
        // convert the adjusted HSL back to RGB
        float c = (1 - Math.abs(2 * hsl[2] - 1)) * hsl[1];
        // c is the chroma, x + m the middle component of the sector and m the amount added to all
        // three so lightness matches; hue 120, saturation 1, lightness 0.5 give c = 1, x = 0, m =
        // 0.
        float x = c * (1 - Math.abs((hsl[0] / 60) % 2 - 1));
        float m = hsl[2] - 0.5f * c;
        int r;
        int g;
        int b;

        // The cast binds to hsl[0] before the division, so this picks the 60-degree sector; hue
        // 120 is sector 2, giving r 0, g 255, b 0. Sector 6 is handled like sector 5, and any
        // other value gives black.
        switch ((int) hsl[0] / 60) {
            case 0:
                r = Math.round(255 * (c + m));
                g = Math.round(255 * (x + m));
                b = Math.round(255 * m);
                break;
            case 1:
                r = Math.round(255 * (x + m));
                g = Math.round(255 * (c + m));
                b = Math.round(255 * m);
                break;
            case 2:
                r = Math.round(255 * m);
                g = Math.round(255 * (c + m));
                b = Math.round(255 * (x + m));
                break;
            case 3:
                r = Math.round(255 * m);
                g = Math.round(255 * (x + m));
                b = Math.round(255 * (c + m));
                break;
            case 4:
                r = Math.round(255 * (x + m));
                g = Math.round(255 * m);
                b = Math.round(255 * (c + m));
                break;
            case 5:
            case 6:
                r = Math.round(255 * (c + m));
                g = Math.round(255 * m);
                b = Math.round(255 * (x + m));
                break;
            default:
                r = g = b = 0;
        }
        // Bounded to 0..255 first; the byte cast stores values above 127 as negatives, which the &
        // 0xFF reads in the band loops turn back into 128..255.
        rgbBuffer[0] = (byte) clamp(r);
        rgbBuffer[1] = (byte) clamp(g);
        rgbBuffer[2] = (byte) clamp(b);

        workingPixels[i] = rgbBuffer[0];
        workingPixels[i + 1] = rgbBuffer[1];
        workingPixels[i + 2] = rgbBuffer[2];
    }

    private static int clamp(int color) {
        if (color < 0) return 0;
        if (color > 255) return 255;
        return color;
    }

    private void initMatrix() {
        drawMatrix = new Matrix();
    }

    /**
     * Cancels a pending AdjustTask and hides the spinner, then drops the pixel arrays. bitmap is
     * kept, so onDraw and copyBitmap still show the last result; setBitmap must run again before
     * another adjustment, because the passes index these arrays.
     */
    public final void reset() {
        // A running adjustment still reads the arrays dropped below.
        while (applying) Thread.yield();
        if (applyTask != null) {
            applyTask.cancel(true);
            applyTask = null;
        }
        if (spinView != null) {
            spinView.stop();
            spinView.setVisibility(GONE);
        }
        pixelBuffer = null;
        workingPixels = null;
        originalPixels = null;
    }

    /**
     * Returns a separate mutable copy, so later passes do not change what the caller holds; null
     * before any bitmap has been set.
     */
    public final Bitmap copyBitmap() {
        if (bitmap != null) {
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            return null;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills the whole view black, so the area outside the fitted bitmap shows black.
        canvas.drawColor(0xFF000000);
        if (bitmap != null) canvas.drawBitmap(bitmap, drawMatrix, null);
    }

    /**
     * Must be called before an AdjustTask runs, since its callbacks use spinView without a null
     * check; reset checks it for null.
     */
    public void setHslSpinKitView(RotateLoading spinView) {
        this.spinView = spinView;
    }
}
