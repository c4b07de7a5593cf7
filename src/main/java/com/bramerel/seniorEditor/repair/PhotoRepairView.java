/*
 * Runs an Android view for brush-based photo repair. The user paints a stroke over the shown
 * image. When the finger lifts, a background task traces the stroke's outline inside an enlarged
 * patch cut from the image. A second task runs RenderScript kernels that choose a source offset
 * and heal the patch, then composites the stroke area onto the image with a blurred, soft edge and
 * records an EditStep. Undo rebuilds the image from baseBitmap plus the remaining steps, and redo
 * reapplies one step. The tasks hand work to each other through the shared fields patchBitmap,
 * dirtyRect, maskPath and resultBitmap, and the busy flag blocks painting while a search or paste
 * runs. The progress, dialog, button, spinner and gesture setters must be called before the first
 * touch, and setBitmap must be called after layout.
 */
package com.bramerel.seniorEditor.repair;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;
import androidx.renderscript.Type;

import com.base.common.loading.RotateLoading;
import com.blankj.utilcode.util.ImageUtils;
import com.custom.toast.view.CustomToast;
import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.bramerel.seniorEditor.lightandshadow.ColorCorrectionActivity;
import com.example.android.rs.sample.ScriptC_find_region;
import com.example.android.rs.sample.ScriptC_healing;
import com.history.EditStep;
import com.bramerel.seniorEditor.view.HorizontalProgressView;
import com.ixvimex.CropRegion;
import com.ixvimex.CropResult;
import com.ixvimex.CropState;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

public class PhotoRepairView extends View {

    //当前这一步修补后的合成结果
    Bitmap resultBitmap;

    //正在显示和处理的图片
    public Bitmap image;

    //初次设置图片时的备份，用于重建撤销步骤
    Bitmap baseBitmap;
    //原图矩阵
    private Matrix matrix;

    //当前位图的放缩参数 计算出来的
    private float scale;

    //图片坐标系下的涂抹路径
    Path maskPath;

    //这是画笔，用于处理图像遮罩
    Paint maskPaint;

    //屏幕坐标系下显示给用户的涂抹路径
    public Path displayPath;
    /**
     * Screen position of the image's top-left corner, set by setBitmap; onTouchEvent subtracts it
     * before dividing by scale.
     */
    private float offsetX;
    private float offsetY;
    private Paint previewPaint;
    /**
     * Outline of the stroke as x,y pairs in patchBitmap coordinates, rebuilt by each successful
     * region search and passed on through getRegion.
     */
    private float[] regionCoords;
    private AlertDialog progressDialog;
    private View progressDialogView;
    /**
     * Scratch list of the integer outline pairs; it is cleared and refilled by every region
     * search.
     */
    private ArrayList<Integer> regionIndices;
    private Context context;
    private RenderScript renderScript;
    private ScriptC_find_region findRegionScript;
    private ScriptC_healing healScript;
    /**
     * The area, in image pixels, that patchBitmap was cut from and that each composite pastes back
     * into; an EditStep stores its own copy of it.
     */
    private Rect dirtyRect;
    private float lastX, lastY;
    private HorizontalProgressView pdProgress;
    private RotateLoading spinKitView;
    private SmartPasteTask healTask = null;
    private boolean drawPath;
    private FindRegionTask regionTask = null;
    private ImageView undoBtn;
    private TextView undoTv;
    private ImageView redoBtn;
    private TextView redoTv;
    private GestureFrameLayout gestureView;
    private float lastPathX, lastPathY;
    /**
     * 1 while a single finger paints; 2 once a second finger lands, which stops painting until the
     * next ACTION_DOWN.
     */
    private int touchPhase = 1;
    /**
     * True from the start of a region search until endBusy; while true, no new stroke starts,
     * grows or launches a search.
     */
    private boolean busy = false;
    /**
     * Oldest step first; after a paste it holds at most five steps, because any extra step is
     * folded into baseBitmap.
     */
    public ArrayList<EditStep> undoList;
    public Stack<EditStep> redoStack;
    public RebuildTask rebuildTask = null;
    public ApplyStrokeTask applyTask = null;
    /**
     * Brush width in screen pixels; the mask paint uses this value divided by scale.
     */
    private int lineWidth = 60;
    /**
     * Counter that gives each saved file its own number.
     */
    private int resultCount;

    //从图片中截取的涂抹区域周围的小块位图
    Bitmap patchBitmap;

    /**
     * All three constructors call init, so the paints, lists and RenderScript context exist before
     * any setter or touch.
     */
    public PhotoRepairView(Context context) {
        super(context);
        init(context);
    }

    public PhotoRepairView(Context context,@Nullable AttributeSet attrs) {
        super(context,attrs);
        init(context);
    }

    public PhotoRepairView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The image's own rectangle, from (0,0) to its pixel size; the region search clamps to it and
     * the progress estimate divides by its area.
     */
    RectF imageBounds;

    public void setBitmap(Bitmap bm) {
        if (bm==null){return;}
        float w = getWidth(), h = getHeight();
        // Copying into a mutable ARGB_8888 bitmap lets later pastes draw into image in place,
        // without touching the caller's bitmap.
        image = bm.copy(Bitmap.Config.ARGB_8888,true);

        //必须在图片被修改之前备份
        baseBitmap = image.copy(Bitmap.Config.ARGB_8888,true);

        // Must be set before any stroke, because findRegion clamps the patch to these bounds.
        imageBounds.set(0, 0, image.getWidth(), image.getHeight());
        Bitmap src = image;
        int bitmapWidth = src.getWidth(), bitmapHeight = src.getHeight();

        // The tests below choose scale. An image that is too large shrinks to fit, and an image
        // smaller on both sides grows to fit, for example 500x400 in a 1080x1920 view gives
        // min(2.16, 4.8) = 2.16. Combinations that match no test keep 1, such as an image exactly
        // as wide as the view and no taller. Call this only after layout, because with a 0x0 view
        // the third test sets scale to 0.
        matrix.reset();

        //这是正式图片的放缩因子
        scale = 1f;

        //计算出放缩因子
        if (bitmapWidth > w && bitmapHeight <= h) {
            scale = 1 * w / bitmapWidth;
        }
        if (bitmapHeight > h && bitmapWidth < w) {
            scale = 1 * h / bitmapHeight;
        }
        if (bitmapWidth > w && bitmapHeight > h) {
            scale = Math.min(1 * w / bitmapWidth, 1 * h / bitmapHeight);
        }
        if (bitmapWidth < w && bitmapHeight < h) {
            scale = Math.min(1 * w / bitmapWidth, 1 * h / bitmapHeight);
        }
        if (bitmapWidth == w && bitmapHeight > h) {
            scale = 1 * h / bitmapHeight;
        }

        //居中显示
        offsetX = w / 2 - (scale * bitmapWidth + 0.5f) / 2;
        // Centres the scaled image; for the 500x400 example, offsetX = 540 - 540.25 = -0.25 and
        // offsetY = 960 - 432.25 = 527.75, where the 0.5 rounds the scaled size.
        offsetY = h / 2 - (scale * bitmapHeight + 0.5f) / 2;
        // Scale first, then translate, so an image point p shows at p*scale + offset; onTouchEvent
        // applies the inverse, (screen - offset)/scale.
        matrix.postScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);

        //遮罩画笔宽度换算到图片坐标系
        maskPaint.setStrokeWidth(lineWidth / scale);

        // With scale 0.54, the mask stroke set above is 60/0.54 ≈ 111 image pixels wide, so the
        // stroke drawn in image space covers the same area as the 60-pixel red preview on screen.
        invalidate();
    }

    private void init(Context context) {
        this.context = context;
        regionIndices = new ArrayList<Integer>();
        regionCoords = new float[0];
        undoList = new ArrayList<>();
        redoStack = new Stack<>();
        // The RenderScript context and both scripts are made here and rebuilt in
        // onAttachedToWindow after a detach has destroyed them.
        renderScript = RenderScript.create(context);
        healScript = new ScriptC_healing(renderScript);
        findRegionScript = new ScriptC_find_region(renderScript);
        matrix = new Matrix();
        displayPath = new Path();
        maskPath = new Path();
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        previewPaint.setStyle(Paint.Style.STROKE);
        previewPaint.setStrokeJoin(Paint.Join.ROUND);
        previewPaint.setStrokeCap(Paint.Cap.ROUND);
        // Semi-transparent red that marks the stroke on screen; it is only a preview, and the mask
        // uses maskPaint in image coordinates.
        previewPaint.setARGB(160, 238, 99, 99);
        previewPaint.setStrokeWidth(lineWidth);
        imageBounds = new RectF();
        dirtyRect = new Rect();
    }

    private CropState getRegion() {
        // Bundles patchRect, the outline pairs and the patch for the paste task; smartPaste reads
        // their values back through the state's region and points fields.
        return new CropState(patchRect, regionCoords, patchBitmap);
    }
    /**
     * Rectangle around the stroke's outline in patchBitmap coordinates, padded and snapped to a
     * multiple of four by findRegion.
     */
    private Rect patchRect;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The black fill shows around the image wherever the fitted image does not cover the view.
        canvas.drawColor(0xff000000);
        if (image != null)
            canvas.drawBitmap(image, matrix, null);
        // The preview path is in screen coordinates, so it is drawn without the image matrix.
        if (drawPath)
            canvas.drawPath(displayPath, previewPaint);
    }

    /**
     * First of the two background steps after a stroke: it traces the stroke's outline, then
     * starts SmartPasteTask, or ends the busy state when the stroke misses the image.
     */
    final class FindRegionTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected final Boolean doInBackground(Void... voids) {
            Boolean findRegion= findRegion();
            return findRegion;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the search begins, so touches that come while the search
            // runs are ignored.
            busy = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(progressDialogView);
            progressDialog = builder.create();
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The dialog cannot be dismissed by the user; only endBusy closes it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // The bar loops toward 39% over 2.3 s while the outline is found, and the paste phase
            // then carries it on toward 99%.
            pdProgress.setEndProgress(39f);
            pdProgress.setProgressDuration(2300);
            pdProgress.loopForward();
        }

        @Override
        protected final void onPostExecute(Boolean bitmap) {
            super.onPostExecute(bitmap);
            try {
                pdProgress.setEndProgress(99f);
                // A false result comes both from a stroke outside the image and from an exception
                // inside findRegion.
                if (bitmap) {
                    CropState state = getRegion();
                    // A paste still running from an earlier stroke is cancelled, so only the
                    // newest state goes on to be composited.
                    if (healTask != null) {
                        healTask.cancel(true);
                        healTask = null;
                    }
                    healTask = new SmartPasteTask();
                    healTask.execute(state);
                    // The loop stops and the bar is set to 39%, the point where the paste
                    // animation starts.
                    pdProgress.pauseLoopForward();
                    pdProgress.setProgress(39f);
                    //进度时长按修补区域占整图的比例估算
                    pdProgress.setProgressDuration((int) (dirtyRect.width() * dirtyRect.height() / (imageBounds.width() * imageBounds.height()) * 8000f));
                    // The duration set above is the patch's share of the image area times 8 s; for
                    // a 500x400 patch in a 1000x1000 image that is 0.2 × 8000 = 1600 ms. An
                    // animator is built from 39% to the end value only when the progress view has
                    // none yet.
                    HorizontalProgressView progressView = pdProgress;
                    if (progressView.progressAnimator == null) {
                        progressView.progressAnimator = ObjectAnimator.ofFloat(progressView, "progress", new float[]{39f, progressView.endProgress});
                        progressView.progressAnimator.setInterpolator(progressView.interpolator);
                        progressView.progressAnimator.setDuration(progressView.progressDuration);
                        progressView.progressAnimator.start();
                    }
                } else {
                    // endBusy closes the dialog and clears the preview; the toast tells the user
                    // that the stroke fell outside the image.
                    endBusy();
                    CustomToast.makeToast(context, "Out of the edge").show();
                    PhotoRepairView.this.invalidate();
                }
                // Clearing the field lets the next ACTION_UP start a new search.
                regionTask = null;
            } catch (Exception ignored) {}

        }

        /**
         * Returns true after it has filled dirtyRect, patchBitmap, regionCoords and patchRect, and
         * false when the stroke misses the image, leaves no ink in the patch, or throws.
         */
        private Boolean findRegion() {
            try {
                RectF rectF = new RectF();
                // The bounds are in image coordinates because maskPath is recorded after the
                // inverse screen-to-image mapping.
                maskPath.computeBounds(rectF, true);
                // The stroke's bounds are widened by lineWidth on each side so that the brush's
                // thickness falls inside the rectangle.
                dirtyRect.set(Math.round(rectF.left - lineWidth),
                        Math.round(rectF.top - lineWidth),
                        Math.round(rectF.right + lineWidth),
                        Math.round(rectF.bottom + lineWidth)
                );

                //涂抹区域与图片不相交时视为越界
                if (Math.max(dirtyRect.left, imageBounds.left) <= Math.min(dirtyRect.right, imageBounds.right) &&
                        Math.max(dirtyRect.top, imageBounds.top) <= Math.min(dirtyRect.bottom, imageBounds.bottom)
                ) {
                    // The rectangle then grows by twice its own width and height on each side,
                    // clamped to the image. For example, x from 40 to 200 (width 160) becomes
                    // max(40-320, 0) = 0 to min(200+320, W), which gives the paste a wide area to
                    // take source pixels from.
                    int dLeft = dirtyRect.width(), dTop = dirtyRect.height();
                    dirtyRect.left = Math.round(Math.max(dirtyRect.left - 2 * dLeft, imageBounds.left));
                    dirtyRect.top = Math.round(Math.max(dirtyRect.top - 2 * dTop, imageBounds.top));
                    dirtyRect.right = Math.round(Math.min(dirtyRect.right + 2 * dLeft, imageBounds.right));
                    dirtyRect.bottom = Math.round(Math.min(dirtyRect.bottom + 2 * dTop, imageBounds.bottom));
                    // The stroke is drawn on a full-size transparent bitmap and then cropped, so
                    // its pixels line up with patchBitmap, which is cut from the same rectangle.
                    Bitmap pathBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                    new Canvas(pathBitmap).drawPath(maskPath, maskPaint);
                    Bitmap boundedPathBitmap = Bitmap.createBitmap(pathBitmap, dirtyRect.left, dirtyRect.top,
                            dirtyRect.width(), dirtyRect.height());
                    // patchBitmap is replaced here, and smartPaste later heals this bitmap in
                    // place.
                    patchBitmap = Bitmap.createBitmap(image, dirtyRect.left, dirtyRect.top, dirtyRect.width(), dirtyRect.height());

                    int left, top, right, bottom;
                    // The list is shared between runs, so the previous outline is cleared.
                    regionIndices.clear();
                    int pw = boundedPathBitmap.getWidth(), ph = boundedPathBitmap.getHeight();
                    // Left and top start at the far edge and right and bottom at -1, so the first
                    // inked pixel replaces each of them.
                    float dirtyRectLeft = pw, dirtyRectRight = -1f, dirtyRectTop = ph, dirtyRectBottom = -1f;

                    //逐列找出遮罩的上边缘
                    int size = 0;
                    // For each column, the first non-transparent pixel from the top is recorded
                    // and the column is left at once, which gives the stroke's upper edge from
                    // left to right.
                    for (int x = 0; x < pw; x++) {
                        for (int y = 0; y < ph; y++) {
                            if (boundedPathBitmap.getPixel(x, y) != 0) {
                                dirtyRectLeft = Math.min(dirtyRectLeft, x);
                                dirtyRectRight = Math.max(dirtyRectRight, x);
                                dirtyRectTop = Math.min(dirtyRectTop, y);
                                regionIndices.add(x);
                                regionIndices.add(y);
                                size += 2;
                                break;
                            }
                        }
                    }

                    // No column held any ink, so there is no outline to heal.
                    if (size == 0) {
                        return false;
                    }

                    //倒序逐列找出下边缘，与上边缘连成闭合轮廓
                    for (int x = regionIndices.get (regionIndices . size() - 2) ; x >= regionIndices . get(0); x--) {
                        // The outer loop runs from the last upper-edge column back to the first,
                        // and each column is scanned from the bottom. The lower edge is therefore
                        // added right to left, and the whole list forms one closed outline: top
                        // left to right, then bottom right to left.
                        for (int y = ph - 1; y >= 0; y--) {
                            if (boundedPathBitmap.getPixel(x, y) != 0) {
                                dirtyRectBottom = Math.max(dirtyRectBottom, y);
                                regionIndices.add(x);
                                regionIndices.add(y);
                                break;
                            }
                        }
                    }

                    // The integer pairs are copied into a float array, the form smartPaste loads
                    // into a RenderScript F32_2 allocation.
                    regionCoords = new float[regionIndices.size()];
                    int index = 0;
                    for (int i : regionIndices) {
                        regionCoords[index] = i;
                        index++;
                    }
                    // pad maskBitmap
                    RectF bounds = new RectF(dirtyRectLeft, dirtyRectTop, dirtyRectRight, dirtyRectBottom);
                    // Adds 8 and clears the low two bits, which gives a multiple of four; for
                    // example, a width of 37 gives 45 & ~3 = 44.
                    int newWidth = (int) (bounds.width() + 8f) & (~3);
                    int newHeight = (int) (bounds.height() + 8f) & (~3);
                    // One pixel of margin before the ink, without going below 0.
                    left = (int) Math.max(bounds.left - 1, 0);
                    top = (int) Math.max(bounds.top - 1, 0);
                    right = left + newWidth;
                    bottom = top + newHeight;
                    patchRect = new Rect(left, top, right, bottom);
                    // If the snapped rectangle runs past the patch's right or bottom edge, it is
                    // moved back inside by the excess, so later crops of patchBitmap stay in
                    // range.
                    if (patchRect.left + patchRect.width() > patchBitmap.getWidth()) {
                        patchRect.offset(patchBitmap.getWidth() - (patchRect.left + patchRect.width()), 0);
                    }
                    if (patchRect.top + patchRect.height() > patchBitmap.getHeight()) {
                        patchRect.offset(0, patchBitmap.getHeight() - (patchRect.top + patchRect.height()));
                    }


                    return true;
                }

            } catch (Exception e) {
                // Any failure, such as a crop outside the bitmap, counts as no region.
                return false;
            }
            // Reached only when the widened stroke rectangle does not overlap the image.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // x and y are view coordinates; x_ and y_ below are the same point in image pixels, found
        // by reversing the setBitmap matrix.
        float x = event.getX();
        float y = event.getY();
        float x_ = (x - offsetX) / scale;
        float y_ = (y - offsetY) / scale;
        int eventAction = event.getAction();

        // Masking the action lets ACTION_POINTER_DOWN, whose value also carries the pointer index,
        // match its case.
        switch(eventAction & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Painting starts only when no search or paste is running.
                if (!busy) {

                    //单指涂抹时关闭手势缩放
                    Settings settings = gestureView.getController().getSettings();
                    settings.setPanEnabled(false);
                    settings.setZoomEnabled(false);
                    settings.setRotationEnabled(false);
                    // A new stroke resets both paths and the last-point trackers, one copy for the
                    // screen preview and one for the image mask.
                    touchPhase = 1;
                    displayPath.reset();
                    displayPath.moveTo(x, y);
                    lastX = x;
                    lastY = y;
                    maskPath.reset();
                    maskPath.moveTo(x_, y_);
                    lastPathX = x_;
                    lastPathY = y_;

                    //开始显示路径线
                    drawPath = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Not gated by busy: a second finger always hands control to the gesture layout
                // and stops the current stroke.
                touchPhase = 2;

                //多指时交给手势控件处理
                Settings mSettings = gestureView.getController().getSettings();
                mSettings.setMaxZoom(-1f);
                mSettings.setPanEnabled(true);
                mSettings.setZoomEnabled(true);
                mSettings.setRotationEnabled(false);
                mSettings.setOverzoomFactor(2f);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!busy) {
                    // Each move extends both paths to the previously stored point and then stores
                    // the current one, in screen and image coordinates.
                    if (touchPhase == 1) {
                        displayPath.lineTo(lastX, lastY);
                        lastX = x;
                        lastY = y;
                        maskPath.lineTo(lastPathX, lastPathY);
                        lastPathX = x_;
                        lastPathY = y_;
                    } else {
                        // After a second finger lands, the stroke is dropped, so a pinch or pan
                        // leaves no mark.
                        displayPath.reset();
                        maskPath.reset();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!busy) {
                    if (touchPhase == 1) {
                        // Only a single-finger stroke starts a search, and only when no search is
                        // pending; FindRegionTask clears regionTask when it finishes.
                        if (regionTask == null) {
                            regionTask = new FindRegionTask();
                            regionTask.execute();
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Every event redraws and is consumed, so the preview follows the finger.
        invalidate();
        return true;
    }

    @SuppressLint("StaticFieldLeak")
    public final class SmartPasteTask extends AsyncTask<CropState, String, String> {

        /**
         * Non-null only when smartPaste ran to its end; onPostExecute uses it as the success
         * signal.
         */
        EditStep stroke;

        @Override
        protected final String doInBackground(CropState... strings) {
            return smartPaste(strings);
        }

        @Override
        protected final void onPostExecute(String str) {
            super.onPostExecute(str);
            try {
                // The paste failed, so the busy state ends and the buttons show the current lists,
                // without any change to the image.
                if (stroke == null) {
                    endBusy();
                    updateButtons();
                    PhotoRepairView.this.invalidate();
                    return;
                }
                // Draws the soft-edged composite over the image in place; outside the stroke,
                // resultBitmap is transparent.
                Canvas canvas = new Canvas(image);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setDither(true);
                paint.setFilterBitmap(true);
                canvas.drawBitmap(resultBitmap, 0, 0, paint);
                // The step gets copies of the patch, rectangle and path, because those fields are
                // overwritten by the next stroke: dirtyRect.set, maskPath.reset and a new
                // patchBitmap.
                stroke.bitmap = patchBitmap.copy(Bitmap.Config.ARGB_8888, true);
                stroke.bounds = new Rect(dirtyRect);
                stroke.path = new Path(maskPath);
                undoList.add(stroke);
                // Keeps undo to five steps: the oldest is taken off the list and its effect is
                // merged into baseBitmap.
                if (undoList.size() > 5) {

                    //超过5步时，把最早的一步合入备份图
                    EditStep removeFirst = undoList.remove(0);
                    AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                        // Runs off the main thread, in turn with the other tasks. It draws the
                        // dropped oldest step's composite into baseBitmap, so baseBitmap plus the
                        // remaining steps still reproduce image. It uses the evicted step's values
                        // and leaves the shared patchBitmap, dirtyRect and maskPath fields alone.
                        Bitmap evictedBitmap = removeFirst.bitmap;
                        Rect evictedBounds = removeFirst.getBounds();
                        Path evictedPath = removeFirst.getPath();
                        try {
                            Bitmap bitmap22 = image;
                            Bitmap drawCanvasAndBitmap = Bitmap.createBitmap(bitmap22.getWidth(), bitmap22.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas pathCanvas = new Canvas(drawCanvasAndBitmap);
                            pathCanvas.drawBitmap(bitmap22, 0, 0, null);
                            // The evicted patch is stretched into the rectangle it was cut from,
                            // the same placement used when it was first pasted.
                            pathCanvas.drawBitmap(evictedBitmap, null, evictedBounds, null);
                            Bitmap drawMaskBitmap = Bitmap.createBitmap(bitmap22.getWidth(), bitmap22.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas maskCanvas = new Canvas(drawMaskBitmap);
                            maskCanvas.drawPath(evictedPath, maskPaint);
                            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                            maskCanvas.drawBitmap(drawCanvasAndBitmap, 0, 0, maskPaint);
                            maskPaint.setXfermode(null);
                            // Blurs the masked stroke pixels with radius 5, to feather the edge.
                            Bitmap borderBitmap1 = ImageUtils.renderScriptBlur(drawMaskBitmap, 5f);
                            Bitmap composed = Bitmap.createBitmap(borderBitmap1.getWidth(), borderBitmap1.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas resultCanvas = new Canvas(composed);
                            Paint drawMaskAndLineAndResult = new Paint(Paint.ANTI_ALIAS_FLAG);
                            drawMaskAndLineAndResult.setDither(true);
                            drawMaskAndLineAndResult.setFilterBitmap(true);
                            resultCanvas.drawBitmap(drawMaskBitmap, 0, 0, drawMaskAndLineAndResult);
                            // DST_ATOP gives the result the blurred layer's alpha, keeping the
                            // sharp pixels where the mask has them and filling the border with
                            // blurred ones, so the edge fades out.
                            drawMaskAndLineAndResult.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
                            resultCanvas.drawBitmap(borderBitmap1, 0, 0, drawMaskAndLineAndResult);
                            drawMaskAndLineAndResult.setXfermode(null);
                            resultBitmap = composed;
                        } catch (OutOfMemoryError error) {//OOM

                            Bitmap bitmap22 = image;
                            // Same steps with ARGB_4444, two bytes per pixel instead of four,
                            // after the full-colour bitmaps did not fit in memory.
                            Bitmap drawCanvasAndBitmap = Bitmap.createBitmap(bitmap22.getWidth(), bitmap22.getHeight(), Bitmap.Config.ARGB_4444);
                            Canvas pathCanvas = new Canvas(drawCanvasAndBitmap);
                            pathCanvas.drawBitmap(bitmap22, 0, 0, null);
                            pathCanvas.drawBitmap(evictedBitmap, null, evictedBounds, null);
                            Bitmap drawMaskBitmap = Bitmap.createBitmap(bitmap22.getWidth(), bitmap22.getHeight(), Bitmap.Config.ARGB_4444);
                            Canvas maskCanvas = new Canvas(drawMaskBitmap);
                            maskCanvas.drawPath(evictedPath, maskPaint);
                            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                            maskCanvas.drawBitmap(drawCanvasAndBitmap, 0, 0, maskPaint);
                            maskPaint.setXfermode(null);
                            Bitmap borderBitmap1 = ImageUtils.renderScriptBlur(drawMaskBitmap, 5f);
                            Bitmap composed = Bitmap.createBitmap(borderBitmap1.getWidth(), borderBitmap1.getHeight(), Bitmap.Config.ARGB_4444);
                            Canvas resultCanvas = new Canvas(composed);
                            Paint drawMaskAndLineAndResult = new Paint(Paint.ANTI_ALIAS_FLAG);
                            drawMaskAndLineAndResult.setDither(true);
                            drawMaskAndLineAndResult.setFilterBitmap(true);
                            resultCanvas.drawBitmap(drawMaskBitmap, 0, 0, drawMaskAndLineAndResult);
                            drawMaskAndLineAndResult.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
                            resultCanvas.drawBitmap(borderBitmap1, 0, 0, drawMaskAndLineAndResult);
                            drawMaskAndLineAndResult.setXfermode(null);
                            resultBitmap = composed;

                        }
                        // The composite is drawn over baseBitmap in place, so later rebuilds start
                        // from an image that already contains this step.
                        Canvas canvas1 = new Canvas(baseBitmap);
                        Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint1.setDither(true);
                        paint1.setFilterBitmap(true);
                        canvas1.drawBitmap(resultBitmap, 0, 0, paint1);
                    });
                }
                // A new step removes the redo history.
                redoStack.clear();
                endBusy();
                PhotoRepairView.this.invalidate();
                undoBtn.setEnabled(true);
                undoTv.setTextColor(Color.rgb(255, 255, 255));
                // Redo is disabled because the redo stack is now empty, and undo is enabled
                // because the list now holds the new step.
                redoBtn.setEnabled(false);
                redoTv.setTextColor(Color.rgb(76, 76, 76));
            } catch (Exception ignored) {}

        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Both history buttons are greyed while the paste runs, so no undo or redo changes the
            // image during it.
            undoBtn.setEnabled(false);
            undoTv.setTextColor(Color.rgb(76, 76, 76));
            redoBtn.setEnabled(false);
            redoTv.setTextColor(Color.rgb(76, 76, 76));
        }

        /**
         * Works in two RenderScript phases on patchBitmap: first find_region scores every offset
         * inside the expanded area and picks the best source position, then healing blends the
         * source into the stroke area. It then builds resultBitmap and sets stroke. Any exception
         * leaves stroke null.
         */
        private String smartPaste(CropState... states) {
            try {
                //先在扩展区域中找出最匹配的源位置
                CropState state = states[0];
                ScriptC_find_region script = findRegionScript;
                RenderScript rs = renderScript;
                Bitmap bitmap = patchBitmap;
                CropRegion region = state.region;
                // The outline pairs are converted from float to unsigned integer pixel positions
                // (toInt), and the kernel then reads them as its border.
                Type.Builder indicesType = new Type.Builder(rs, Element.U32_2(rs));
                indicesType.setX(region.points.length / 2);
                Allocation indices = Allocation.createTyped(rs, indicesType.create());
                Allocation pxCoords = Allocation.createSized(rs, Element.F32_2(rs), region.points.length / 2);
                pxCoords.copyFrom(region.points);
                script.forEach_toInt(pxCoords, indices);
                script.set_border(indices);
                script.set_image(Allocation.createFromBitmap(rs, bitmap));
                Type.Builder shift = new Type.Builder(rs, Element.F32_3(rs));
                shift.setX(region.points.length / 2);
                Allocation out = Allocation.createTyped(rs, shift.create());
                script.set_borderColors(out);
                // Samples the patch colour at each border point into a float3 per point.
                script.forEach_colorAt(indices, out);
                Type.Builder floatType = new Type.Builder(rs, Element.F32(rs));
                floatType.setX(region.expandedBounds.width());
                floatType.setY(region.expandedBounds.height());
                // One score per pixel of the expanded area; only the offsets where the whole
                // bounds rectangle still fits inside it are launched.
                Allocation expScore = Allocation.createTyped(rs, floatType.create());
                script.set_borderSize(region.points.length / 2);
                int boundsBoundsOffsetLeft = region.bounds.left - region.expandedBounds.left;
                int boundsBoundsOffsetTop = region.bounds.top - region.expandedBounds.top;
                script.set_originX(boundsBoundsOffsetLeft);
                script.set_originY(boundsBoundsOffsetTop);
                Script.LaunchOptions launchOptions = new Script.LaunchOptions();
                // The launch range is the expanded size minus the bounds size; for example, 300 -
                // 100 = 200 columns of candidate offsets.
                launchOptions.setX(0, region.expandedBounds.width() - region.bounds.width());
                launchOptions.setY(0, region.expandedBounds.height() - region.bounds.height());
                script.forEach_score(expScore, launchOptions);
                Allocation outvec3  = Allocation.createSized(rs, Element.I32_2(rs), 1);
                // findBest reads the score grid and writes one int pair, the best offset relative
                // to the expanded area.
                script.invoke_findBest(expScore, outvec3, boundsBoundsOffsetLeft, boundsBoundsOffsetTop, region.bounds.width(), region.bounds.height());
                int[] outData = new int[2];
                outvec3.copyTo(outData);
                // Adding the expanded area's origin turns the offset into patch coordinates,
                // stored in selectedIndex and selectedCount.
                region.selectedIndex = outData[0] + region.expandedBounds.left;
                region.selectedCount = outData[1] + region.expandedBounds.top;

                //再用找到的源区域对涂抹区域做修复
                CropState state1 = states[0];
                ScriptC_healing script2 = healScript;
                RenderScript rs2 = renderScript;
                Bitmap srcBitmap2 = patchBitmap;
                Bitmap dstBitmap2 = patchBitmap;
                SmartPasteTask asyncTask = healTask;
                CropResult inputCropResult = new CropResult(state1.region.bounds, state1.points, state1.region.selectedIndex, state1.region.selectedCount);
                long startTime = System.nanoTime();
                Type.Builder fixIncrementalc = new Type.Builder(rs2, Element.F32_3(rs2));
                fixIncrementalc.setX(inputCropResult.bounds.width());
                fixIncrementalc.setY(inputCropResult.bounds.height());
                Rect paddedBounds = inputCropResult.bounds;
                float[] paddedPoints = inputCropResult.points;
                // The ALPHA_8 mask is filled black inside the outline, and the outline points are
                // shifted so that the bounds' corner becomes (0,0).
                Bitmap paddedMaskBitmap = Bitmap.createBitmap(paddedBounds.width(), paddedBounds.height(), Bitmap.Config.ALPHA_8);
                Canvas paddedMaskCanvas = new Canvas(paddedMaskBitmap);
                Paint fillPaint = new Paint();
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setColor(0xff000000);
                Path croppedMask = new Path();
                for (int i = 0; i < paddedPoints.length; i += 2) {
                    if (i == 0)
                        croppedMask.moveTo(paddedPoints[i] - paddedBounds.left, paddedPoints[i + 1] - paddedBounds.top);
                    else
                        croppedMask.lineTo(paddedPoints[i] - paddedBounds.left, paddedPoints[i + 1] - paddedBounds.top);
                }
                croppedMask.close();
                paddedMaskCanvas.drawPath(croppedMask, fillPaint);
                Allocation structureSignatureAlloc = Allocation.createTyped(rs2, fixIncrementalc.create());
                Allocation colorSignatureAlloc = Allocation.createTyped(rs2, fixIncrementalc.create());
                script2.set_structureSignature(structureSignatureAlloc);
                script2.set_colorSignature(colorSignatureAlloc);
                // The target is the patch area inside the bounds; toColor turns its pixels into
                // float3 values for the solver.
                Bitmap targetedBitmap = CropResult.crop(srcBitmap2, inputCropResult.bounds.left, inputCropResult.bounds.top, inputCropResult.bounds.width(), inputCropResult.bounds.height());
                Allocation targetAlloc = Allocation.createFromBitmap(rs2, targetedBitmap);
                script2.forEach_toColor(targetAlloc, structureSignatureAlloc);
                // The source crop is taken at the CropResult's width and height fields, used here
                // as the crop's left and top, with the same size as the target.
                Bitmap querybitmap = CropResult.crop(srcBitmap2, inputCropResult.width, inputCropResult.height, inputCropResult.bounds.width(), inputCropResult.bounds.height());
                Allocation queryAlloc = Allocation.createTyped(rs2, fixIncrementalc.create());
                script2.forEach_toColor(Allocation.createFromBitmap(rs2, querybitmap), queryAlloc);
                script2.set_source(queryAlloc);
                Allocation maskAlloc = Allocation.createFromBitmap(rs2, paddedMaskBitmap);
                script2.set_mask(maskAlloc);
                Allocation resultAlloc = Allocation.createTyped(rs2, fixIncrementalc.create());
                script2.set_result(resultAlloc);
                Script.LaunchOptions options = new Script.LaunchOptions();
                // The Laplacian runs on interior pixels only, from 1 to size-1, so each pixel has
                // neighbours on all sides.
                options.setX(1, inputCropResult.bounds.width() - 1);
                options.setY(1, inputCropResult.bounds.height() - 1);
                script2.forEach_laplacian(resultAlloc, options);
                // The solve kernel runs over the mask and writes into the structure signature,
                // which toPixel then turns back into the target's pixels.
                script2.forEach_solve(maskAlloc, structureSignatureAlloc);
                script2.forEach_toPixel(structureSignatureAlloc, targetAlloc);
                // finish() waits for the queued kernels before the next step and before the copy
                // back into a Java bitmap.
                rs2.finish();
                script2.forEach_maskAlpha(targetAlloc, targetAlloc);
                rs2.finish();
                targetAlloc.copyTo(targetedBitmap);
                rs2.finish();
                targetedBitmap.setHasAlpha(true);
                rs2.finish();
                // Before the healed pixels go in, a copy of the patch's bounds area is kept and
                // stored as the state's source bitmap.
                inputCropResult.croppedBitmap = Bitmap.createBitmap(inputCropResult.bounds.width(), inputCropResult.bounds.height(), Bitmap.Config.ARGB_8888);
                Canvas croppedBmcanvas = new Canvas(inputCropResult.croppedBitmap);
                Rect targetRect = new Rect(0, 0, inputCropResult.bounds.width(), inputCropResult.bounds.height());
                croppedBmcanvas.drawBitmap(dstBitmap2, inputCropResult.bounds, targetRect, null);
                // Source and destination are the same patchBitmap, so the healed target is drawn
                // into the patch in place at the bounds.
                Canvas canvas = new Canvas(dstBitmap2);
                canvas.drawBitmap(srcBitmap2, 0, 0, null);
                canvas.drawBitmap(targetedBitmap, inputCropResult.bounds.left, inputCropResult.bounds.top, null);
                float totalTime = (System.nanoTime() - startTime) / 1000000.0F;
                StringBuilder sb = new StringBuilder(" time of smart paste = ");
                sb.append(totalTime);
                sb.append("ms");
                state1.sourceBitmap = inputCropResult.croppedBitmap;
                try {
                    // Builds the final composite: the image with the healed patch in dirtyRect,
                    // masked to the stroke, blurred at the edge; onPostExecute draws it over
                    // image.
                    Bitmap drawBitmapCanvas = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas pathCanvas = new Canvas(drawBitmapCanvas);
                    pathCanvas.drawBitmap(image, 0, 0, null);
                    pathCanvas.drawBitmap(patchBitmap, null, dirtyRect, null);
                    Bitmap drawMaskBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas maskCanvas = new Canvas(drawMaskBitmap);
                    maskCanvas.drawPath(maskPath, maskPaint);
                    // SRC_IN keeps the composite only where the stroke mask has ink, so the rest
                    // of the image is not affected.
                    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    maskCanvas.drawBitmap(drawBitmapCanvas, 0, 0, maskPaint);
                    maskPaint.setXfermode(null);
                    Bitmap borderBitmap = ImageUtils.renderScriptBlur(drawMaskBitmap, 5f);
                    Bitmap composed = Bitmap.createBitmap(borderBitmap.getWidth(), borderBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas resultCanvas = new Canvas(composed);
                    Paint drawMaskAndLineAndResultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    drawMaskAndLineAndResultPaint.setDither(true);
                    drawMaskAndLineAndResultPaint.setFilterBitmap(true);
                    resultCanvas.drawBitmap(drawMaskBitmap, 0, 0, drawMaskAndLineAndResultPaint);
                    drawMaskAndLineAndResultPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
                    resultCanvas.drawBitmap(borderBitmap, 0, 0, drawMaskAndLineAndResultPaint);
                    drawMaskAndLineAndResultPaint.setXfermode(null);
                    resultBitmap = composed;
                } catch (OutOfMemoryError error) {//OOM
                    // Same composite in ARGB_4444 when the full-colour bitmaps run out of memory.
                    Bitmap drawBitmapCanvas = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_4444);
                    Canvas pathCanvas = new Canvas(drawBitmapCanvas);
                    pathCanvas.drawBitmap(image, 0, 0, null);
                    pathCanvas.drawBitmap(patchBitmap, null, dirtyRect, null);
                    Bitmap drawMaskBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_4444);
                    Canvas maskCanvas = new Canvas(drawMaskBitmap);
                    maskCanvas.drawPath(maskPath, maskPaint);
                    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    maskCanvas.drawBitmap(drawBitmapCanvas, 0, 0, maskPaint);
                    maskPaint.setXfermode(null);
                    Bitmap borderBitmap = ImageUtils.renderScriptBlur(drawMaskBitmap, 5f);
                    Bitmap composed = Bitmap.createBitmap(borderBitmap.getWidth(), borderBitmap.getHeight(), Bitmap.Config.ARGB_4444);
                    Canvas resultCanvas = new Canvas(composed);
                    Paint drawMaskAndLineAndResultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    drawMaskAndLineAndResultPaint.setDither(true);
                    drawMaskAndLineAndResultPaint.setFilterBitmap(true);
                    resultCanvas.drawBitmap(drawMaskBitmap, 0, 0, drawMaskAndLineAndResultPaint);
                    drawMaskAndLineAndResultPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
                    resultCanvas.drawBitmap(borderBitmap, 0, 0, drawMaskAndLineAndResultPaint);
                    drawMaskAndLineAndResultPaint.setXfermode(null);
                    resultBitmap = composed;
                }
                // Created only after every step above has succeeded, so onPostExecute can tell
                // success from a swallowed exception.
                stroke = new EditStep();
                return "";
            } catch (Exception ignored) {}
            return "";
        }

    }

    //把一个修补步骤重新画到当前图片上
    public final class ApplyStrokeTask extends AsyncTask<EditStep, String, Void> {

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // A spinner shows while the step is being drawn.
            spinKitView.setVisibility(VISIBLE);
            spinKitView.start();
        }

        @Override
        protected final void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            invalidate();
            if (spinKitView != null) {
                spinKitView.stop();
                spinKitView.setVisibility(GONE);
            }
        }

        @Override
        protected final Void doInBackground(EditStep... steps) {
            return applyStroke(steps);
        }

        /**
         * Reapplies one stored step on top of the current image. It loads the step's patch,
         * rectangle and path into the shared fields, builds the same soft-edged composite as
         * smartPaste, and draws it into image in place.
         */
        private Void applyStroke(EditStep... steps) {
            try {
                Canvas canvas = new Canvas(image);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setDither(true);
                paint.setFilterBitmap(true);
                // The shared fields point to the step's own objects, so later code that reads them
                // sees this step.
                patchBitmap = steps[0].bitmap;
                dirtyRect = steps[0].getBounds();
                maskPath = steps[0].getPath();

                try {
                    Bitmap drawBitmapCanvas = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas pathCanvas = new Canvas(drawBitmapCanvas);
                    pathCanvas.drawBitmap(image, 0, 0, null);
                    pathCanvas.drawBitmap(patchBitmap, null, dirtyRect, null);
                    Bitmap drawMaskBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas maskCanvas = new Canvas(drawMaskBitmap);
                    maskCanvas.drawPath(maskPath, maskPaint);
                    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    maskCanvas.drawBitmap(drawBitmapCanvas, 0, 0, maskPaint);
                    maskPaint.setXfermode(null);
                    Bitmap borderBitmap = ImageUtils.renderScriptBlur(drawMaskBitmap, 5f);
                    Bitmap composed = Bitmap.createBitmap(borderBitmap.getWidth(), borderBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas resultCanvas = new Canvas(composed);
                    Paint drawMaskAndLineAndResultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    drawMaskAndLineAndResultPaint.setDither(true);
                    drawMaskAndLineAndResultPaint.setFilterBitmap(true);
                    resultCanvas.drawBitmap(drawMaskBitmap, 0, 0, drawMaskAndLineAndResultPaint);
                    drawMaskAndLineAndResultPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
                    resultCanvas.drawBitmap(borderBitmap, 0, 0, drawMaskAndLineAndResultPaint);
                    drawMaskAndLineAndResultPaint.setXfermode(null);
                    resultBitmap = composed;
                } catch (OutOfMemoryError error) {//OOM
                    Bitmap drawBitmapCanvas = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_4444);
                    Canvas pathCanvas = new Canvas(drawBitmapCanvas);
                    pathCanvas.drawBitmap(image, 0, 0, null);
                    pathCanvas.drawBitmap(patchBitmap, null, dirtyRect, null);
                    Bitmap drawMaskBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_4444);
                    Canvas maskCanvas = new Canvas(drawMaskBitmap);
                    maskCanvas.drawPath(maskPath, maskPaint);
                    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    maskCanvas.drawBitmap(drawBitmapCanvas, 0, 0, maskPaint);
                    maskPaint.setXfermode(null);
                    Bitmap borderBitmap = ImageUtils.renderScriptBlur(drawMaskBitmap, 5f);
                    Bitmap composed = Bitmap.createBitmap(borderBitmap.getWidth(), borderBitmap.getHeight(), Bitmap.Config.ARGB_4444);
                    Canvas resultCanvas = new Canvas(composed);
                    Paint drawMaskAndLineAndResultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    drawMaskAndLineAndResultPaint.setDither(true);
                    drawMaskAndLineAndResultPaint.setFilterBitmap(true);
                    resultCanvas.drawBitmap(drawMaskBitmap, 0, 0, drawMaskAndLineAndResultPaint);
                    drawMaskAndLineAndResultPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
                    resultCanvas.drawBitmap(borderBitmap, 0, 0, drawMaskAndLineAndResultPaint);
                    drawMaskAndLineAndResultPaint.setXfermode(null);
                    resultBitmap = composed;
                }
                // Unlike RebuildTask, the composite goes straight into the displayed image, so
                // only one step is drawn.
                canvas.drawBitmap(resultBitmap, 0, 0, paint);
            }catch (Exception ignored){}
            return null;
        }

    }

    public void setDrawPath(boolean value){
        drawPath=value;
        invalidate();
    }
    /**
     * The preview width stays in screen pixels, and the mask width is divided by the current
     * scale, so this depends on setBitmap having run.
     */
    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
        previewPaint.setStrokeWidth(lineWidth);
        maskPaint.setStrokeWidth(lineWidth / scale);
    }

    public void setSpinKitView(RotateLoading spinKitView){
        this.spinKitView=spinKitView;
    }

    public void setUndoBtn(ImageView undoBtn) {
        this.undoBtn = undoBtn;
    }

    public void setUndoTv(TextView undoTv) {
        this.undoTv = undoTv;
    }

    public void setRedoBtn(ImageView redoBtn) {
        this.redoBtn = redoBtn;
    }

    public void setRedoTv(TextView redoTv) {
        this.redoTv = redoTv;
    }

    public int getUndoSize(){
        return undoList.size();
    }

    public int getRedoSize(){
        return redoStack.size();
    }
    public void setGestureView(GestureFrameLayout gestureView){
        this.gestureView=gestureView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the context and both scripts when a detach has destroyed them.
        if (renderScript == null) {
            renderScript = RenderScript.create(context);
            healScript = new ScriptC_healing(renderScript);
            findRegionScript = new ScriptC_find_region(renderScript);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the RenderScript context; the next attach makes a new one.
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

    public final void clearAll() {
        // Resets the interaction state and both history lists, but image and baseBitmap are left
        // as they are.
        busy=false;
        setDrawPath(false);
        undoList.clear();
        redoStack.clear();
        spinKitView.stop();
        spinKitView.setVisibility(GONE);
        // Asks a running paste to cancel; a cancelled AsyncTask does not run onPostExecute.
        if (healTask != null) {
            healTask.cancel(true);
            healTask = null;
        }
        // A fresh context and scripts for the next session; when detached, they are made on attach.
        if (renderScript != null) {
            renderScript.finish();
            renderScript.destroy();
            renderScript = null;
        }
        if (getWindowToken() != null) {
            renderScript = RenderScript.create(context);
            healScript = new ScriptC_healing(renderScript);
            findRegionScript = new ScriptC_find_region(renderScript);
        }
    }

    /** Writes the repaired image to repair_finished_N.jpg in the app's files folder; null on failure. */
    public String getRepairPath() {
        // The counter increases on each call, so calls write repair_finished_0.jpg,
        // repair_finished_1.jpg and so on.
        String path = new File(context.getExternalFilesDir(null), "repair_finished_" + resultCount++ + ".jpg").getPath();
        // The path is returned only when saveJpeg reports success.
        return ColorCorrectionActivity.saveJpeg(image, path) ? path : null;
    }

    /** Takes back the last step and rebuilds the image from the rest. */
    public void undo() {
        if (!undoList.isEmpty()) {
            // The last step moves onto the redo stack, and the image is redrawn from baseBitmap
            // with the steps that remain.
            redoStack.push(undoList.remove(undoList.size() - 1));
            // An earlier rebuild is asked to cancel, so its onPostExecute does not run.
            if (rebuildTask != null) {
                rebuildTask.cancel(true);
            }
            rebuildTask = new RebuildTask();
            rebuildTask.execute();
        }
        updateButtons();
    }

    /** Applies the last undone step again. */
    public void redo() {
        if (!redoStack.isEmpty()) {
            // The step goes back onto the undo list and is drawn over the current image, with no
            // full rebuild.
            EditStep step = redoStack.pop();
            undoList.add(step);
            if (applyTask != null) {
                applyTask.cancel(true);
            }
            applyTask = new ApplyStrokeTask();
            applyTask.execute(step);
        }
        updateButtons();
    }

    /**
     * Ends a region search or a paste: the view takes touches again and the progress dialog goes.
     * The dialog view is removed from its parent after dismissing. A View can have only one
     * parent, and the next dialog sets the same view as its content.
     */
    private void endBusy() {
        // progressDialog is read directly, so this runs only after FindRegionTask.onPreExecute has
        // created the dialog.
        busy = false;
        setDrawPath(false);
        progressDialog.dismiss();
        ((ViewGroup)progressDialogView.getParent()).removeView(progressDialogView);
        progressDialog = null;
    }

    /**
     * Each button is enabled only when its list has a step, and its label is grey (76,76,76) when
     * the list is empty and white otherwise.
     */
    private void updateButtons() {
        undoBtn.setEnabled(!undoList.isEmpty());
        undoTv.setTextColor(undoList.isEmpty() ? Color.rgb(76, 76, 76) : Color.WHITE);
        redoBtn.setEnabled(!redoStack.isEmpty());
        redoTv.setTextColor(redoStack.isEmpty() ? Color.rgb(76, 76, 76) : Color.WHITE);
    }

    public void setProgressDialogView(View progressDialogView) {
        this.progressDialogView = progressDialogView;
    }

    public void setPdProgress(HorizontalProgressView pdProgress) {
        this.pdProgress = pdProgress;
    }

    //从备份图开始，按撤销列表重新画出所有修补步骤
    public final class RebuildTask extends AsyncTask<Object, String, Void> {
        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // The spinner covers the time the full rebuild takes.
            spinKitView.setVisibility(VISIBLE);
            spinKitView.start();
        }

        @Override
        protected final void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            invalidate();
            if (spinKitView != null) {
                spinKitView.stop();
                spinKitView.setVisibility(GONE);
            }
        }

        @Override
        protected final Void doInBackground(Object... params) {
            return rebuildStrokes();
        }

        private Void rebuildStrokes() {
            try {
                // The rebuild draws into a new bitmap, so onDraw keeps showing the old image until
                // the swap at the end.
                Bitmap image_ = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(image_);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setDither(true);
                paint.setFilterBitmap(true);
                canvas.drawBitmap(baseBitmap, 0, 0, paint);
                for (EditStep editStep : undoList) {
                    // Each step's own patch, rectangle and path are loaded into the shared fields
                    // before its composite is built.
                    patchBitmap = editStep.bitmap;
                    dirtyRect = editStep.getBounds();
                    maskPath = editStep.getPath();
                    try {
                        Bitmap drawBitmapCanvas = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas pathCanvas = new Canvas(drawBitmapCanvas);
                        pathCanvas.drawBitmap(image, 0, 0, null);
                        pathCanvas.drawBitmap(patchBitmap, null, dirtyRect, null);
                        Bitmap drawMaskBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas maskCanvas = new Canvas(drawMaskBitmap);
                        maskCanvas.drawPath(maskPath, maskPaint);
                        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        maskCanvas.drawBitmap(drawBitmapCanvas, 0, 0, maskPaint);
                        maskPaint.setXfermode(null);
                        Bitmap borderBitmap = ImageUtils.renderScriptBlur(drawMaskBitmap, 5f);
                        Bitmap composed = Bitmap.createBitmap(borderBitmap.getWidth(), borderBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas resultCanvas = new Canvas(composed);
                        Paint drawMaskAndLineAndResultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        drawMaskAndLineAndResultPaint.setDither(true);
                        drawMaskAndLineAndResultPaint.setFilterBitmap(true);
                        resultCanvas.drawBitmap(drawMaskBitmap, 0, 0, drawMaskAndLineAndResultPaint);
                        drawMaskAndLineAndResultPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
                        resultCanvas.drawBitmap(borderBitmap, 0, 0, drawMaskAndLineAndResultPaint);
                        drawMaskAndLineAndResultPaint.setXfermode(null);
                        resultBitmap = composed;

                    } catch (OutOfMemoryError error) {//OOM
                        Bitmap drawBitmapCanvas = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_4444);
                        Canvas pathCanvas = new Canvas(drawBitmapCanvas);
                        pathCanvas.drawBitmap(image, 0, 0, null);
                        pathCanvas.drawBitmap(patchBitmap, null, dirtyRect, null);
                        Bitmap drawMaskBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_4444);
                        Canvas maskCanvas = new Canvas(drawMaskBitmap);
                        maskCanvas.drawPath(maskPath, maskPaint);
                        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        maskCanvas.drawBitmap(drawBitmapCanvas, 0, 0, maskPaint);
                        maskPaint.setXfermode(null);
                        Bitmap borderBitmap = ImageUtils.renderScriptBlur(drawMaskBitmap, 5f);
                        Bitmap composed = Bitmap.createBitmap(borderBitmap.getWidth(), borderBitmap.getHeight(), Bitmap.Config.ARGB_4444);
                        Canvas resultCanvas = new Canvas(composed);
                        Paint drawMaskAndLineAndResultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        drawMaskAndLineAndResultPaint.setDither(true);
                        drawMaskAndLineAndResultPaint.setFilterBitmap(true);
                        resultCanvas.drawBitmap(drawMaskBitmap, 0, 0, drawMaskAndLineAndResultPaint);
                        drawMaskAndLineAndResultPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
                        resultCanvas.drawBitmap(borderBitmap, 0, 0, drawMaskAndLineAndResultPaint);
                        drawMaskAndLineAndResultPaint.setXfermode(null);
                        resultBitmap = composed;
                    }
                    // Each step's masked composite is drawn over image_ in list order, so later
                    // steps cover earlier ones.
                    canvas.drawBitmap(resultBitmap, 0, 0, paint);
                }

                // The rebuilt bitmap replaces image only after every step has been drawn.
                image = image_;
                return null;
            }catch (Exception ignored){}
            return null;
        }
    }
}
