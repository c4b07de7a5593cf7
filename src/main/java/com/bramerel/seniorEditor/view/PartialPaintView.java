/*
 * Displays a bitmap scaled and centred in the view and lets one finger paint a local colour effect
 * onto it. Strokes are recorded in bitmap coordinates. When the finger lifts, the stroke is drawn
 * with a blurred brush to make a soft mask. The current GPU filter (brightness, white balance or
 * saturation) is then applied to the source combined with the other two effects' layers. The
 * masked result is added to that effect's layer and to paintBitmap, the overlay drawn above the
 * source. Undo and redo swap paintBitmap with snapshots whose three layers are kept in
 * layerSnapshots. setGestureView, setGpuImageView, the four button setters, setEffect and
 * setBitmap must all be called before touches arrive.
 */
package com.bramerel.seniorEditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.bramerel.seniorEditor.lightandshadow.FilterAdjuster;
import com.bramerel.seniorEditor.lightandshadow.BrightnessAdjuster;
import com.bramerel.seniorEditor.lightandshadow.ColorCorrectionActivity;
import com.bramerel.seniorEditor.lightandshadow.SaturationAdjuster;
import com.bramerel.seniorEditor.lightandshadow.WhiteBalanceAdjuster;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * Screen partial color control
 */

public class PartialPaintView extends View {
    public Canvas paintCanvas;
    public ImageView undoButton;
    public TextView undoText;
    public ImageView redoButton;
    public TextView redoText;
    /**
     * Holds snapshots taken before each stroke, newest last. When a stroke finishes, the oldest
     * entry is dropped once the size exceeds 10.
     */
    public ArrayList<Bitmap> undoStack;
    public ArrayList<Bitmap> redoStack;
    /**
     * The combined painted overlay, the same size as the source bitmap, which undo and redo
     * replace with snapshots.
     */
    public Bitmap paintBitmap;
    private PartialEffect effect;
    private FilterAdjuster effectAdjuster;
    /**
     * Width in screen pixels. The mask path divides it by scale, so the painted width in the
     * bitmap matches what the user saw on screen.
     */
    private int brushSize = 180;
    /**
     * Set when a second finger lands, so the rest of that gesture paints nothing until the next
     * ACTION_DOWN.
     */
    private boolean ignoreStroke = false;
    private Bitmap sourceBitmap;
    /**
     * Each layer accumulates the masked output of one effect and serves as input when the other
     * two effects are painted.
     */
    private Bitmap brightnessBitmap;
    private Bitmap temperatureBitmap;
    private Bitmap saturationBitmap;
    private Canvas brightnessCanvas;
    private Canvas temperatureCanvas;
    private Canvas saturationCanvas;
    private Matrix imageMatrix;
    private Paint strokePaint;
    private GestureFrameLayout gestureLayout;
    /**
     * These values define the bitmap-to-view mapping in imageMatrix; onTouchEvent applies the
     * inverse.
     */
    private float scale, offsetX, offsetY;
    private GPUImageView gpuImageView;
    /**
     * maskPath is in bitmap coordinates for rendering the effect, while displayPath is in view
     * coordinates for the live preview.
     */
    private Path maskPath, displayPath;
    private GPUImageFilter gpuFilter;
    private int resultCount;
    /**
     * Maps each undo or redo snapshot to copies of its three effect layers. Because the map holds
     * its keys weakly, entries can vanish once the snapshot bitmap is no longer referenced.
     */
    private final Map<Bitmap, Bitmap[]> layerSnapshots = new WeakHashMap<>();

    public PartialPaintView(Context context) {
        super(context);
        init();
    }

    public PartialPaintView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PartialPaintView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return;

        // Reads the current view size, so the view must already have been laid out when this is
        // called.
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();

        imageMatrix.reset();
        scale = 1.0f;

        // Combinations not matched below, such as one side exactly equal to the view's and the other
        // smaller, keep scale 1.0. For example, a 2160x1000 bitmap in a 1080x1920 view gives scale 0.5.
        if (bitmapWidth > viewWidth && bitmapHeight <= viewHeight) {
            scale = 1.0f * viewWidth / bitmapWidth;
        }

        if (bitmapHeight > viewHeight && bitmapWidth < viewWidth) {
            scale = 1.0f * viewHeight / bitmapHeight;
        }

        if (bitmapWidth > viewWidth && bitmapHeight > viewHeight) {
            scale = Math.min(1.0f * viewWidth / bitmapWidth, 1.0f * viewHeight / bitmapHeight);
        }

        if (bitmapWidth < viewWidth && bitmapHeight < viewHeight) {
            scale = Math.min(1.0f * viewWidth / bitmapWidth, 1.0f * viewHeight / bitmapHeight);
        }

        if (bitmapWidth == viewWidth && bitmapHeight > viewHeight) {
            scale = 1.0f * viewHeight / bitmapHeight;
        }

        // Centres the scaled bitmap. For a 2160x1000 bitmap at scale 0.5 in a 1080x1920 view,
        // offsetX = 540 - 1080.5/2 = -0.25 and offsetY = 960 - 500.5/2 = 709.75.
        offsetX = viewWidth / 2 - (bitmapWidth * scale + (float) 0.5) / 2;
        offsetY = viewHeight / 2 - (bitmapHeight * scale + (float) 0.5) / 2;
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(offsetX, offsetY);

        // Every call allocates blank overlay and effect layers sized to the new bitmap, so any
        // earlier painting is discarded.
        sourceBitmap = bitmap;
        paintBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        paintCanvas = new Canvas(paintBitmap);

        brightnessBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        brightnessCanvas = new Canvas(brightnessBitmap);

        temperatureBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        temperatureCanvas = new Canvas(temperatureBitmap);

        saturationBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        saturationCanvas = new Canvas(saturationBitmap);

        // Converts the brush width into bitmap pixels for the mask path.
        strokePaint.setStrokeWidth(brushSize / scale);
        invalidate();
    }

    private void init() {
        undoStack = new ArrayList<>();
        redoStack = new ArrayList<>();

        imageMatrix = new Matrix();

        maskPath = new Path();
        displayPath = new Path();

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Translucent red with a blur mask. Callers then set alpha and width before each use,
        // because the same paint serves both the mask and the on-screen preview.
        strokePaint.setARGB(72, 238, 99, 99);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.NORMAL));

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float originalX = event.getX();
        float originalY = event.getY();
        // Inverts imageMatrix. With scale 0.5 and offsetX -0.25, a touch at x = 100 maps to (100 +
        // 0.25) / 0.5 = 200.5 in the bitmap.
        float modifiedX = (originalX - offsetX) / scale;
        float modifiedY = (originalY - offsetY) / scale;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ignoreStroke = false;
                Settings settings = gestureLayout.getController().getSettings();
                // Turns off panning, zooming and rotation so a single finger paints instead of
                // moving the image.
                settings.setPanEnabled(false);
                settings.setZoomEnabled(false);
                settings.setRotationEnabled(false);
                displayPath.reset();
                displayPath.moveTo(originalX, originalY);

                maskPath.reset();
                maskPath.moveTo(modifiedX, modifiedY);

                // Saves the state from before the stroke so that undo returns to it. A second
                // finger removes this entry again.
                undoStack.add(snapshot());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!ignoreStroke) {
                    displayPath.lineTo(originalX, originalY);
                    maskPath.lineTo(modifiedX, modifiedY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!ignoreStroke) {

                    strokePaint.setAlpha(71);
                    strokePaint.setStrokeWidth(brushSize / scale);
                    // Draws the blurred stroke onto a fresh transparent bitmap, so the mask's
                    // alpha is highest along the path and fades toward its edges.
                    Bitmap maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                            sourceBitmap.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas maskCanvas = new Canvas(maskBitmap);
                    maskCanvas.drawPath(maskPath, strokePaint);

                    Paint paint = new Paint();
                    // SRC_IN keeps the filtered pixels only where the mask has alpha, weighted by
                    // that alpha, and replaces the stroke colour.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                    // The other two effects' layers are drawn over the source first, so the new
                    // effect is applied on top of whatever was painted before.
                    Bitmap inputBitmap = Bitmap.createBitmap(sourceBitmap);
                    Canvas inputCanvas = new Canvas(inputBitmap);
                    // Switching on a null effect throws, so setEffect must have been called first.
                    switch (effect) {
                        case Brightness:
                            inputCanvas.drawBitmap(temperatureBitmap, 0, 0, null);
                            inputCanvas.drawBitmap(saturationBitmap, 0, 0, null);
                            maskCanvas.drawBitmap(applyEffect(gpuFilter, inputBitmap), 0, 0, paint);
                            // The masked result goes into this effect's own layer, which feeds
                            // later strokes of the other effects, and into the visible overlay.
                            brightnessCanvas.drawBitmap(maskBitmap, 0, 0, null);
                            paintCanvas.drawBitmap(maskBitmap, 0, 0, null);
                            break;
                        case Temperature:
                            inputCanvas.drawBitmap(brightnessBitmap, 0, 0, null);
                            inputCanvas.drawBitmap(saturationBitmap, 0, 0, null);
                            maskCanvas.drawBitmap(applyEffect(gpuFilter, inputBitmap), 0, 0, paint);
                            temperatureCanvas.drawBitmap(maskBitmap, 0, 0, null);
                            paintCanvas.drawBitmap(maskBitmap, 0, 0, null);
                            break;
                        case Saturation:
                            inputCanvas.drawBitmap(brightnessBitmap, 0, 0, null);
                            inputCanvas.drawBitmap(temperatureBitmap, 0, 0, null);
                            maskCanvas.drawBitmap(applyEffect(gpuFilter, inputBitmap), 0, 0, paint);
                            saturationCanvas.drawBitmap(maskBitmap, 0, 0, null);
                            paintCanvas.drawBitmap(maskBitmap, 0, 0, null);
                            break;
                    }

                    if (undoStack.size() > 10) {
                        undoStack.remove(0);
                    }
                    // A new stroke starts a new history branch, so any redo entries no longer
                    // apply.
                    redoStack.clear();
                    undoButton.setEnabled(true);
                    undoText.setTextColor(Color.rgb(255, 255, 255));
                    redoButton.setEnabled(false);
                    redoText.setTextColor(Color.rgb(76, 76, 76));

                    displayPath.reset();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger hands the touch over to the gesture layout and discards the started stroke
                Settings settings_p = gestureLayout.getController().getSettings();
                settings_p.setMaxZoom(-1);
                settings_p.setPanEnabled(true);
                settings_p.setZoomEnabled(true);
                settings_p.setRotationEnabled(false);
                settings_p.setOverzoomFactor(2);

                displayPath.reset();
                maskPath.reset();
                if (!ignoreStroke) {
                    // Removes the snapshot pushed on ACTION_DOWN. This happens only once per
                    // gesture, because ignoreStroke then stays true for the remaining pointers.
                    undoStack.remove(undoStack.size() - 1);
                }
                ignoreStroke = true;
                break;
        }

        invalidate();
        // Returning true keeps the move and up events of this gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap != null) {
            canvas.drawBitmap(sourceBitmap, imageMatrix, null);
            // Both bitmaps go through the same matrix, so the overlay stays aligned with the
            // source.
            canvas.drawBitmap(paintBitmap, imageMatrix, null);

            strokePaint.setAlpha(80);
            // The preview path is already in view coordinates, so it uses the unscaled brush
            // width.
            strokePaint.setStrokeWidth(brushSize);
            canvas.drawPath(displayPath, strokePaint);
        }
    }

    /**
     * Creates a new filter and adjuster for the chosen effect. Later setProgress values change
     * only this filter and affect only strokes finished after that.
     */
    public void setEffect(PartialEffect effect) {
        this.effect = effect;

        switch (this.effect) {
            case Brightness:
                gpuFilter = new GPUImageBrightnessFilter();
                this.effectAdjuster = new BrightnessAdjuster((GPUImageBrightnessFilter) gpuFilter);

                break;
            case Temperature:
                gpuFilter = new GPUImageWhiteBalanceFilter();
                this.effectAdjuster = new WhiteBalanceAdjuster((GPUImageWhiteBalanceFilter) gpuFilter);

                break;
            case Saturation:
                gpuFilter = new GPUImageSaturationFilter();
                this.effectAdjuster = new SaturationAdjuster((GPUImageSaturationFilter) gpuFilter);

                break;
        }


    }

    private Bitmap applyEffect(GPUImageFilter gpuFilter, Bitmap bitmap) {
        // Destroys the filter first so that it is initialised again when rendered in the new
        // offscreen buffer.
        gpuFilter.destroy();
        GPUImageRenderer gpuInput =
                new GPUImageRenderer(gpuFilter);
        // Copies the flip state from gpuImageView's renderer so the offscreen output is oriented
        // the same way.
        gpuInput.setRotation(Rotation.NORMAL, gpuImageView.getGPUImage().getRenderer().isFlippedHorizontally(),
                gpuImageView.getGPUImage().getRenderer().isFlippedVertically());
        gpuInput.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        PixelBuffer gpuOutput =
                new PixelBuffer(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        // The image must be set after the renderer is attached, because getBitmap is what performs
        // the draw and reads the pixels back.
        gpuOutput.setRenderer(gpuInput);
        gpuInput.setImageBitmap(bitmap);
        Bitmap outputBitmap = gpuOutput.getBitmap();
        gpuFilter.destroy();
        gpuInput.deleteImage();
        gpuOutput.destroy();
        return outputBitmap;
    }


    /**
     * Returns the source with the painted overlay composited on top. If drawing on the first
     * bitmap throws, the catch branch draws on a mutable ARGB_8888 copy instead.
     */
    final public Bitmap getResultBitmap() {
        try {
            Bitmap bitmap =
                    Bitmap.createBitmap(sourceBitmap);
            Canvas canvas =
                    new Canvas(bitmap);
            canvas.drawBitmap(paintBitmap, 0, 0, null);
            return bitmap;
        } catch (Exception e) {
            Bitmap bitmap =
                    Bitmap.createBitmap(sourceBitmap);
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas =
                    new Canvas(bitmap);
            canvas.drawBitmap(paintBitmap, 0, 0, null);
            return bitmap;
        }
    }

    /**
     * After this call, onDraw draws nothing, and setBitmap must be called again before painting.
     */
    final public void reset() {
        paintCanvas = null;
        paintBitmap = null;
        sourceBitmap = null;
        undoStack.clear();
        redoStack.clear();

        undoButton.setEnabled(false);
        undoText.setTextColor(Color.rgb(76, 76, 76));
        redoButton.setEnabled(false);
        redoText.setTextColor(Color.rgb(76, 76, 76));
    }

    /** Writes the result to partial_finished_N.jpg in the app's files folder; null on failure. */
    public String getResultPath() {
        // resultCount goes up on every call, so repeated calls on one view write new file names
        // rather than overwriting the same file.
        String path = new File(getContext().getExternalFilesDir(null), "partial_finished_" + resultCount++ + ".jpg").getPath();
        return ColorCorrectionActivity.saveJpeg(getResultBitmap(), path) ? path : null;
    }

    /** Takes the painted layer back one stroke; redo() brings it forward again. */
    public void undo() {
        step(undoStack, redoStack);
    }

    public void redo() {
        step(redoStack, undoStack);
    }

    /**
     * Pushes the current state onto the opposite stack, then restores the newest entry from the
     * source stack. For example, after two strokes undo saves the current overlay to redoStack and
     * restores the snapshot taken before the second stroke. Each snapshot's layers are removed
     * from the map when it is restored.
     */
    private void step(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
        if (from.isEmpty()) return;
        to.add(snapshot());
        paintBitmap = from.remove(from.size() - 1);
        paintCanvas = new Canvas(paintBitmap);
        Bitmap[] layers = layerSnapshots.remove(paintBitmap);
        if (layers != null) {
            brightnessBitmap = layers[0];
            brightnessCanvas = new Canvas(brightnessBitmap);
            temperatureBitmap = layers[1];
            temperatureCanvas = new Canvas(temperatureBitmap);
            saturationBitmap = layers[2];
            saturationCanvas = new Canvas(saturationBitmap);
        }
        // Button and label states come from both stacks, so an empty stack greys out its control.
        undoButton.setEnabled(!undoStack.isEmpty());
        undoText.setTextColor(undoStack.isEmpty() ? Color.rgb(76, 76, 76) : Color.WHITE);
        redoButton.setEnabled(!redoStack.isEmpty());
        redoText.setTextColor(redoStack.isEmpty() ? Color.rgb(76, 76, 76) : Color.WHITE);
        invalidate();
    }

    /**
     * Makes mutable copies of the overlay and all three layers, so later strokes cannot change a
     * saved state. setBitmap must have run before this.
     */
    private Bitmap snapshot() {
        Bitmap copy = paintBitmap.copy(Bitmap.Config.ARGB_8888, true);
        layerSnapshots.put(copy, new Bitmap[]{
                brightnessBitmap.copy(Bitmap.Config.ARGB_8888, true),
                temperatureBitmap.copy(Bitmap.Config.ARGB_8888, true),
                saturationBitmap.copy(Bitmap.Config.ARGB_8888, true)});
        return copy;
    }

    public void setUndoTv(TextView textView) {
        this.undoText = textView;
    }

    public void setRedoTv(TextView textView) {
        this.redoText = textView;
    }

    public void setUndoBtn(ImageView imageView) {
        this.undoButton = imageView;
    }

    public void setRedoBtn(ImageView imageView) {
        this.redoButton = imageView;
    }

    public void setProgress(float progress) {
        // The adjuster changes the filter created in setEffect, so setEffect must be called first.
        this.effectAdjuster.setPrimary(progress);
    }

    public void setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    public void setGestureView(GestureFrameLayout gestureFrameLayout) {
        this.gestureLayout = gestureFrameLayout;
    }

    public enum PartialEffect {
        Brightness, Temperature, Saturation
    }
}
