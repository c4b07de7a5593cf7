/*
 * Keeps a full-size copy of the photo, a stroke mask, a colour layer derived from the photo and
 * the composite that is shown. setupMode must run first: it makes the copies and calls
 * applyColorPaint, which builds the colour layer and then calls redraw; until then redraw and
 * onDraw return early. Touches in paint or eraser mode record strokes in photo coordinates. redraw
 * replays every stroke into a fresh mask, keeps the colour layer where the mask is opaque and lays
 * it at paintAlpha over a fresh copy of the photo. A change of colour, alpha or teeth mode
 * therefore applies to all earlier strokes as well.
 */
package image.beauty.com.imagebeauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alexvasilkov.gestures.views.GestureFrameLayout;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The brush view of hair colour (edit mode 1), lipstick (2) and teeth whitening (3). Strokes in
 * mode 1 paint the mask and in mode 2 erase it; the photo shows the colour layer, at the paint
 * alpha, wherever the mask is painted. Strokes are kept in the photo's pixels for undo and redo.
 */
public class HairAndLipColorView extends View {

    /** Told when a stroke ends. */
    public interface OnFingerTouchListener {
        void onFingerUp();
    }

    /** One stroke: its path on the photo, whether it painted (1) or erased (2), and its width. */
    public static class PaintPath {
        final Path path = new Path();
        /**
         * Taken from the view's mode when the stroke starts, so switching between paint and eraser
         * later leaves finished strokes as they were.
         */
        final int mode;
        /**
         * Already in photo pixels, converted from paintWidth when the stroke starts.
         */
        final float width;

        PaintPath(int mode, float width) {
            this.mode = mode;
            this.width = width;
        }
    }

    public BeautyActivity activity;
    /** 1 paint, 2 eraser, 0 neither. */
    public int mode;
    public boolean drawModeEnabled;
    /**
     * Replayed in order on every redraw, so an eraser stroke clears only what earlier paint
     * strokes laid down, and a later paint stroke covers that spot again.
     */
    public List<PaintPath> paths = new ArrayList<>();
    public List<PaintPath> redoPaths;
    public PaintPath currentPath;
    public int undoCount;
    /**
     * applyColorPaint uses only its red, green and blue; its alpha is ignored.
     */
    public int currentColor;
    public Bitmap layerBitmap;
    public Bitmap originalBitmap;
    public Bitmap maskBitmap;
    public Bitmap blendBitmap;
    public Bitmap eraserBitmap;
    public Bitmap colorBitmap;
    public Bitmap previewBitmap;
    public Canvas maskCanvas;
    private int editMode;
    private boolean canDrawPath = true;
    private boolean teethWhite;
    private boolean needShowOriginal;
    private int tempColor;
    private int paintAlpha = 255;
    /**
     * Stroke width in view pixels; radius below is the cursor circle's radius, also in view
     * pixels.
     */
    private float paintWidth = 36;
    private float radius = 19;
    /**
     * A negative touchX means no finger is down, and onDraw then draws no cursor circle.
     */
    private float touchX = -1;
    private float touchY = -1;
    private final Matrix imageMatrix = new Matrix();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnFingerTouchListener fingerTouchListener;
    private GestureFrameLayout gestureView;

    public HairAndLipColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof BeautyActivity) {
            activity = (BeautyActivity) context;
        }
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setColor(Color.WHITE);
    }

    public void setHairAndLipColorGestureView(GestureFrameLayout gestureView) {
        this.gestureView = gestureView;
    }

    public void setOnFingerTouchListener(OnFingerTouchListener listener) {
        this.fingerTouchListener = listener;
    }

    /** Starts a session on a copy of the photo: an empty mask, the colour layer, no strokes. */
    public void setupMode(int editMode, Bitmap source, boolean drawModeEnabled) {
        this.editMode = editMode;
        this.drawModeEnabled = drawModeEnabled;
        // The session works on its own mutable copy; the mask and blend buffers match the photo's
        // size so they line up with it pixel for pixel.
        originalBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        maskBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        blendBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        applyColorPaint();
    }

    /** Clears the strokes and the undo state for a new session, painting with mode 1. */
    public void initPaint() {
        paths = new ArrayList<>();
        redoPaths = new ArrayList<>();
        currentPath = null;
        undoCount = 0;
        mode = 1;
        canDrawPath = true;
        teethWhite = false;
    }

    public int getMode() {
        return mode;
    }

    public void clearMode() {
        mode = 0;
    }

    public void setPaintMode() {
        mode = 1;
    }

    public void setEraserMode() {
        mode = 2;
    }

    public void resetMode() {
        mode = 1;
    }

    public void setCanDrawPath(boolean canDrawPath) {
        this.canDrawPath = canDrawPath;
    }

    public void setPaintWidth(float width) {
        this.paintWidth = width;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    /** The colour layer's alpha over the photo, 0 to 255. */
    public void setAlpha(int alpha) {
        // An int overload, separate from View's float setAlpha, so only the colour layer's
        // strength changes and not the view's opacity; redraw applies it at once.
        this.paintAlpha = alpha;
        redraw();
    }

    public void setIsTeethWhite(boolean teethWhite) {
        this.teethWhite = teethWhite;
        applyColorPaint();
    }

    public void setNeedShowOriginal(boolean needShowOriginal) {
        this.needShowOriginal = needShowOriginal;
    }

    public boolean hasTempPaint() {
        // True once any stroke, painting or erasing, has been made since initPaint.
        return paths != null && !paths.isEmpty();
    }

    public void setTempPaintColor(int color) {
        this.tempColor = color;
    }

    /** Recolours what is painted already with the colour set by setTempPaintColor. */
    public void applyTempPaint() {
        // The mask is replayed from the stored strokes, so everything painted so far takes the new
        // colour.
        setColorPaintColor(tempColor);
        applyColorPaint();
    }

    public void setColorPaintColor(int color) {
        this.currentColor = color;
    }

    /**
     * Makes the colour layer: the photo's lightness in the current colour, or for teeth the photo
     * lightened half way to white and half its colour taken out.
     */
    public void applyColorPaint() {
        if (originalBitmap == null) {
            return;
        }
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        int[] pixels = new int[width * height];
        originalBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = Color.red(c);
            int g = Color.green(c);
            int b = Color.blue(c);
            // Weighted lightness at 30, 59 and 11 percent. Example: pixel (200, 100, 50) gives
            // (6000 + 5900 + 550) / 100 = 124.
            int gray = (r * 30 + g * 59 + b * 11) / 100;
            if (teethWhite) {
                // Teeth: moving half way to gray takes out half the colour, then moving half way
                // to 255 lightens. For (200, 100, 50) with gray 124 this gives (162, 112, 87) and
                // then (208, 183, 171).
                r = (r + gray) / 2;
                g = (g + gray) / 2;
                b = (b + gray) / 2;
                pixels[i] = Color.rgb(r + (255 - r) / 2, g + (255 - g) / 2, b + (255 - b) / 2);
            } else {
                // The colour is scaled by (gray + 64) / 192: gray 128 keeps it as it is, black
                // gives a third, white about 1.66 times, capped at 255. With red 194 and gray 124:
                // 194 * 188 / 192 = 189.
                pixels[i] = Color.rgb(Math.min(255, Color.red(currentColor) * (gray + 64) / 192),
                        Math.min(255, Color.green(currentColor) * (gray + 64) / 192),
                        Math.min(255, Color.blue(currentColor) * (gray + 64) / 192));
            }
        }
        if (colorBitmap != null) {
            colorBitmap.recycle();
        }
        // Color.rgb makes every pixel opaque, so where the layer shows depends only on the mask.
        colorBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        redraw();
    }

    /** Replays the strokes into the mask and lays the masked colour over the photo. */
    public void redraw() {
        if (originalBitmap == null || maskCanvas == null || colorBitmap == null) {
            return;
        }
        // The mask is rebuilt from nothing each time, so a stroke taken out of paths is gone from
        // the picture after the next redraw.
        maskBitmap.eraseColor(Color.TRANSPARENT);
        for (PaintPath paintPath : paths) {
            strokePaint.setStrokeWidth(paintPath.width);
            // Only the mask's alpha matters in the SRC_IN step below, so the colour here has no
            // effect.
            strokePaint.setColor(Color.BLACK);
            // CLEAR makes the mask transparent under an eraser stroke.
            strokePaint.setXfermode(paintPath.mode == 2 ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
            maskCanvas.drawPath(paintPath.path, strokePaint);
        }
        strokePaint.setXfermode(null);
        blendBitmap.eraseColor(Color.TRANSPARENT);
        Canvas blend = new Canvas(blendBitmap);
        blend.drawBitmap(maskBitmap, 0, 0, null);
        Paint in = new Paint();
        in.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps the colour layer only where the mask is opaque, at the mask's alpha;
        // everywhere else blend stays transparent.
        blend.drawBitmap(colorBitmap, 0, 0, in);
        if (layerBitmap != null) {
            layerBitmap.recycle();
        }
        // A fresh copy each time, so alpha changes don't build up over repeated redraws. Example:
        // paintAlpha 128 lays the colour at about half strength.
        layerBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint alpha = new Paint();
        alpha.setAlpha(paintAlpha);
        new Canvas(layerBitmap).drawBitmap(blendBitmap, 0, 0, alpha);
        invalidate();
    }

    /** The photo with the colour laid on. */
    public Bitmap getSaveBitmap() {
        return layerBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Ends the session: strokes, undo state and bitmaps are dropped. */
    public void reset() {
        initPaint();
        // initPaint clears the strokes first. The bitmaps are then recycled and nulled along with
        // maskCanvas, so redraw and onDraw return early until setupMode runs again.
        for (Bitmap bitmap : new Bitmap[]{layerBitmap, originalBitmap, maskBitmap, blendBitmap, colorBitmap}) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        layerBitmap = null;
        originalBitmap = null;
        maskBitmap = null;
        blendBitmap = null;
        colorBitmap = null;
        maskCanvas = null;
        invalidate();
    }

    private void fitImage() {
        imageMatrix.setRectToRect(new RectF(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (originalBitmap == null || layerBitmap == null) {
            return;
        }
        fitImage();
        // needShowOriginal shows the untouched copy for comparison; the strokes are kept.
        canvas.drawBitmap(needShowOriginal ? originalBitmap : layerBitmap, imageMatrix, null);
        if (touchX >= 0) {
            // The cursor is drawn in view coordinates, unscaled, over the fitted photo.
            canvas.drawCircle(touchX, touchY, radius, cursorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event is not consumed when there is no session, when the mode is 0 or while drawing
        // is off.
        if (originalBitmap == null || mode == 0 || !canDrawPath) {
            return false;
        }
        // Touch points are mapped into photo pixels, so strokes line up with the photo whatever
        // the view's size.
        fitImage();
        Matrix toImage = new Matrix();
        imageMatrix.invert(toImage);
        float[] point = {event.getX(), event.getY()};
        toImage.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The width is scaled as well: for a 2000 px wide photo in a 1000 px wide view,
                // paintWidth 36 becomes 72. The stroke joins paths at once, so redraw shows it
                // while the finger moves.
                currentPath = new PaintPath(mode, toImage.mapRadius(paintWidth));
                currentPath.path.moveTo(point[0], point[1]);
                paths.add(currentPath);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.path.lineTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentPath != null) {
                    currentPath.path.lineTo(point[0], point[1]);
                    currentPath = null;
                    // A new stroke ends any redo chain, so the redo list and undo count are
                    // cleared and the redo icon is disabled.
                    redoPaths.clear();
                    undoCount = 0;
                    if (activity != null) {
                        activity.leftIcon.setImageResource(R.drawable.undo_click);
                        activity.leftIcon.setEnabled(true);
                        activity.rightIcon.setImageResource(R.drawable.ic_redo_select_beauty);
                        activity.rightIcon.setEnabled(false);
                        activity.secondaryIcon.setVisibility(View.VISIBLE);
                    }
                    if (fingerTouchListener != null) {
                        fingerTouchListener.onFingerUp();
                    }
                }
                // Hides the cursor; returning here skips the cursor update below.
                touchX = -1;
                redraw();
                return true;
            default:
                break;
        }
        // The cursor follows the finger in view coordinates.
        touchX = event.getX();
        touchY = event.getY();
        redraw();
        return true;
    }
}
