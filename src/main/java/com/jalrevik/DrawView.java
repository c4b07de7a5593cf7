package com.jalrevik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alexvasilkov.gestures.views.interfaces.GestureView;
import com.base.common.loading.RotateLoading;

import java.util.ArrayList;
import java.util.List;

/**
 * The cut-out canvas. It shows the image fitted into the view and edits it with the finger:
 * manual erase clears what the brush touches, repair paints the original image back, and auto
 * keep marks strokes from which auto exclude grows the region of like colours to keep, clearing
 * the rest. Each edit makes a new bitmap; the top of undoList is the one on screen.
 */
public class DrawView extends View {

    public enum DrawViewAction { SMART_KEEP, MANUAL_CLEAR, MANUAL_KEEP }

    /** How far (per colour channel) a pixel may differ from the marked colour it is reached from. */
    private static final int KEEP_TOLERANCE = 48;

    /** Set once auto exclude has cleared the unmarked region of the image now edited. */
    static boolean isRemoved;

    CutOutActivity activity;
    ImageView autoExcludeBtn, undoBtn, redoBtn;
    TextView autoExcludeText, undoText, redoText;
    RotateLoading loadingView;
    SeekBar paintSizeBar;
    GestureView gestureView;

    boolean drawEnabled;
    Bitmap currentBitmap;
    Bitmap originalBitmap;
    final List<Bitmap> undoList = new ArrayList<>();
    final List<Bitmap> redoList = new ArrayList<>();
    /** The stroke under the finger, and the auto keep marks, in view coordinates. */
    final Path touchPath = new Path();
    final Path drawPath = new Path();
    /** Message 0 carries the bitmap that auto exclude computed off the main thread. */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && msg.arg1 == editGeneration) {
                loadingView.stop();
                loadingView.setVisibility(View.GONE);
                drawPath.reset();
                drawEnabled = true;
                isRemoved = true;
                autoExcludeBtn.setEnabled(false);
                autoExcludeText.setTextColor(0xFF4C4C4C);
                commit((Bitmap) msg.obj);
            }
        }
    };

    private DrawViewAction action;
    private boolean stroking;
    /** Counts the editing sessions; an auto exclude result from an earlier one is ignored. */
    private int editGeneration;
    private int left, top;
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (Paint paint : new Paint[]{strokePaint, previewPaint, markPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }
        markPaint.setColor(0x8000C853);
    }

    public void setAction(DrawViewAction action) {
        this.action = action;
        previewPaint.setColor(action == DrawViewAction.MANUAL_CLEAR ? 0x80FF1744 : 0x8000C853);
    }

    public void setPaintSize(int size) {
        strokePaint.setStrokeWidth(size);
        previewPaint.setStrokeWidth(size);
    }

    /**
     * Fits currentBitmap into a width x height view, centred. The fitted image is the original
     * that repair paints back; the edit history starts empty.
     */
    public void layoutBitmap(int width, int height) {
        if (currentBitmap == null || width <= 0 || height <= 0) {
            return;
        }
        float scale = Math.min((float) width / currentBitmap.getWidth(), (float) height / currentBitmap.getHeight());
        int fittedWidth = Math.max(1, Math.round(currentBitmap.getWidth() * scale));
        int fittedHeight = Math.max(1, Math.round(currentBitmap.getHeight() * scale));
        originalBitmap = Bitmap.createScaledBitmap(currentBitmap, fittedWidth, fittedHeight, true);
        currentBitmap = originalBitmap;
        left = (width - fittedWidth) / 2;
        top = (height - fittedHeight) / 2;
        undoList.clear();
        redoList.clear();
        drawPath.reset();
        isRemoved = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An image that arrived before the first layout is fitted now.
        if (originalBitmap == null) {
            layoutBitmap(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentBitmap != null) {
            canvas.drawBitmap(currentBitmap, left, top, null);
        }
        canvas.drawPath(drawPath, markPaint);
        canvas.drawPath(touchPath, previewPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While zoom is on, nothing is drawn and the gesture view moves and scales instead.
        if (!drawEnabled || action == null || originalBitmap == null
                || (gestureView != null && gestureView.getController().getSettings().isZoomEnabled())) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stroking = true;
                touchPath.reset();
                touchPath.moveTo(x, y);
                touchPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (stroking) {
                    touchPath.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (stroking) {
                    touchPath.lineTo(x, y);
                    finishStroke();
                }
                stroking = false;
                touchPath.reset();
                break;
            default:
                // A second finger or a cancel drops the stroke.
                stroking = false;
                touchPath.reset();
                break;
        }
        invalidate();
        return true;
    }

    private void finishStroke() {
        if (action == DrawViewAction.SMART_KEEP) {
            markPaint.setStrokeWidth(strokePaint.getStrokeWidth());
            drawPath.addPath(touchPath);
            if (!isRemoved) {
                autoExcludeBtn.setEnabled(true);
                autoExcludeText.setTextColor(0xFFFFFFFF);
            }
            return;
        }
        Path path = new Path(touchPath);
        path.offset(-left, -top);
        Bitmap edited = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(strokePaint);
        if (action == DrawViewAction.MANUAL_CLEAR) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setShader(new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
        new Canvas(edited).drawPath(path, paint);
        commit(edited);
    }

    /** Shows an edited bitmap and puts it on top of the undo history; redo starts over. */
    private void commit(Bitmap edited) {
        currentBitmap = edited;
        undoList.add(edited);
        redoList.clear();
        undoBtn.setEnabled(true);
        undoText.setTextColor(0xFFFFFFFF);
        redoBtn.setEnabled(false);
        redoText.setTextColor(0xFF4C4C4C);
        invalidate();
    }

    /**
     * Auto exclude: grows the marked strokes over the connected pixels of like colour, off the
     * main thread behind the spinner, and clears everything outside that region.
     */
    public void removeData() {
        if (isRemoved || drawPath.isEmpty() || currentBitmap == null) {
            return;
        }
        drawEnabled = false;
        loadingView.setVisibility(View.VISIBLE);
        loadingView.start();
        final Bitmap source = currentBitmap;
        final int generation = editGeneration;
        final Bitmap marks = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Path path = new Path(drawPath);
        path.offset(-left, -top);
        new Canvas(marks).drawPath(path, markPaint);
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendMessage(handler.obtainMessage(0, generation, 0, keepMarkedRegion(source, marks)));
            }
        }).start();
    }

    private static Bitmap keepMarkedRegion(Bitmap source, Bitmap marks) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] marked = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        marks.getPixels(marked, 0, width, 0, 0, width, height);
        // A breadth-first fill from every marked, visible pixel; each pixel reached carries the
        // colour of the marked pixel that it was reached from.
        boolean[] keep = new boolean[pixels.length];
        int[] seedColor = new int[pixels.length];
        int[] queue = new int[pixels.length];
        int tail = 0;
        for (int i = 0; i < pixels.length; i++) {
            if (Color.alpha(marked[i]) != 0 && Color.alpha(pixels[i]) != 0) {
                keep[i] = true;
                seedColor[i] = pixels[i];
                queue[tail++] = i;
            }
        }
        for (int head = 0; head < tail; head++) {
            int i = queue[head];
            int x = i % width;
            int[] neighbours = {x > 0 ? i - 1 : -1, x < width - 1 ? i + 1 : -1, i - width, i + width};
            for (int n : neighbours) {
                if (n >= 0 && n < pixels.length && !keep[n] && Color.alpha(pixels[n]) != 0
                        && alike(pixels[n], seedColor[i])) {
                    keep[n] = true;
                    seedColor[n] = seedColor[i];
                    queue[tail++] = n;
                }
            }
        }
        for (int i = 0; i < pixels.length; i++) {
            if (!keep[i]) {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static boolean alike(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) <= KEEP_TOLERANCE
                && Math.abs(Color.green(a) - Color.green(b)) <= KEEP_TOLERANCE
                && Math.abs(Color.blue(a) - Color.blue(b)) <= KEEP_TOLERANCE;
    }

    /** Leaving the screen: a pending auto exclude is dropped and the next image starts afresh. */
    public void finishEditing() {
        handler.removeMessages(0);
        editGeneration++;
        drawEnabled = false;
        isRemoved = false;
    }
}
