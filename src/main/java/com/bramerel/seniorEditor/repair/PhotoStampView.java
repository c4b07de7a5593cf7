/*
 * Clone-stamp editor: the image is fitted into the view, a marker shows the source spot, and
 * finger strokes paint copies of the image taken from that spot. Strokes go into a transparent
 * layer the size of the bitmap, which is composited over the untouched original into resultBitmap,
 * and onDraw shows that through imageMatrix. Single-finger touches place the marker or paint,
 * while a second finger hands pan and zoom to the attached GestureFrameLayout. New strokes keep up
 * to five layer snapshots for undo and redo, which also update the attached buttons and labels;
 * setGestureView, the button setters and setBitmap must all be called before touches arrive.
 */
package com.bramerel.seniorEditor.repair;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.bramerel.seniorEditor.R;
import com.bramerel.seniorEditor.lightandshadow.ColorCorrectionActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PhotoStampView extends View {
    private Bitmap originalBitmap; //原图
    /**
     * Transparent until clone strokes are drawn into it, so compositing it over the original
     * changes only the stamped areas.
     */
    public Bitmap sourceBitmap; //笔刷范围内的图
    private Bitmap brushBitmap; //笔刷图片
    private Bitmap brushActiveBitmap; //选中的笔刷图片
    private Paint brushPaint; //笔刷画笔
    private Canvas resultCanvas; //结果的画布
    private Canvas strokeCanvas; //笔刷范围画布
    private Path strokePath; //画笔移动路径
    /**
     * Rebuilt as original plus stroke layer each time, never painted on directly by strokes.
     */
    public Bitmap resultBitmap; //结果图
    private RectF brushRect; //笔刷范围
    /**
     * Used as the full side of the square marker on screen and, divided by imageScale, as the
     * stroke width in bitmap pixels.
     */
    public float paintRadius = 180; //笔刷半径
    /**
     * Suffix for saved file names, raised by one on every getPath call so each save gets a new
     * name.
     */
    private int resultCount;
    private boolean brushVisible = false; //是否可见笔刷
    /**
     * 1 while one finger is down, 2 once a second finger lands; only mode 1 paints or moves the
     * marker.
     */
    private int touchMode = 1;//记录触摸模式
    private float lastX, lastY; //记录最后一次的触摸位置
    private float lastMappedX, lastMappedY; //记录最后一次触摸位置在原图中的映射
    /**
     * Shader shift for the current stroke, fixed at ACTION_DOWN so the whole stroke samples with
     * one offset.
     */
    private Matrix cloneMatrix; //克隆图片范围变换矩阵
    private Matrix imageMatrix; //图片位置变换矩阵
    /**
     * Off for the first tap, which only places the marker; releasing that tap turns it on.
     */
    private boolean cloneMode = false; //是否是克隆模式
    /**
     * Oldest snapshot at index 0, newest at the end.
     */
    public List<Bitmap> undoStack; //撤销栈
    public List<Bitmap> redoStack; //恢复栈
    private ImageView undoBtn;
    private TextView undoTv;
    private ImageView redoBtn;
    private TextView redoTv;

    private float imageScale; //原图缩小或放大的比例
    private float imageOffsetX, imageOffsetY; //原图变换之后的偏移量


    private GestureFrameLayout gestureLayout; //GestureFrameLayout 手势处理

    public PhotoStampView(Context context) {
        super(context);
        initView();
    }

    public PhotoStampView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public PhotoStampView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * 设置调整图片位置的附加图层GestureFrameLayout
     * @param gestureLayout GestureFrameLayout
     */
    public void setGestureView(GestureFrameLayout gestureLayout) {

        this.gestureLayout = gestureLayout;
    }

    /**
     * 设置原图
     * @param bitmap
     */
    public void setBitmap(Bitmap bitmap) {

        if (bitmap == null)
            return;

        //原图调整
        int vw = getWidth();
        int vh = getHeight();
        int iw = bitmap.getWidth();
        int ih = bitmap.getHeight();

        imageMatrix.reset();
        imageScale = 1.0f;
        // Same fit rule as the perspective view, but the offsets stay fractional so mapToImageX
        // and mapToImageY invert imageMatrix exactly.
        if (iw > vw && ih <= vh)
            imageScale = 1.0f * vw / iw;
        if (ih > vh && iw < vw)
            imageScale = 1.0f * vh / ih;
        if (iw > vw && ih > vh)
            imageScale = Math.min(1.0f * vw / iw, 1.0f * vh / ih);
        if (iw < vw && ih < vh)
            imageScale = Math.min(1.0f * vw / iw, 1.0f * vh / ih);
        if (iw == vw && ih > vh)
            imageScale = 1.0f * vh / ih;
        imageOffsetX = vw / 2f - ((float) iw * imageScale + 0.5f) / 2;
        imageOffsetY = vh / 2f - ((float) ih * imageScale + 0.5f) / 2;
        imageMatrix.postScale(imageScale, imageScale);
        imageMatrix.postTranslate(imageOffsetX, imageOffsetY);
        originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888,true);

        // Both layers match the bitmap's own size, so strokes and compositing work in bitmap
        // pixels at any zoom.
        resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        sourceBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        resultCanvas = new Canvas(resultBitmap);
        resultCanvas.drawBitmap(bitmap, 0, 0, null);

        strokeCanvas = new Canvas(sourceBitmap);

        //reset Brush
        BitmapShader shader = new BitmapShader(bitmap.copy(Bitmap.Config.ARGB_8888,true),
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        brushPaint.setShader(shader);
        brushVisible = true;

        //初始化笔刷矩形到屏幕中间位置
        brushRect.offset(vw / 2f, vh / 2f);
        // Converts the on-screen brush size to bitmap pixels: 180 at scale 0.5 gives a stroke 360
        // pixels wide.
        brushPaint.setStrokeWidth(paintRadius / imageScale);

        invalidate();
    }

    private void initView() {

        //笔刷范围矩形
        brushRect = new RectF(-paintRadius / 2,
                -paintRadius / 2,
                paintRadius / 2,
                paintRadius / 2);
        //笔刷图片
        brushBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.clone_def);//def图片
        brushActiveBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.clone_selected);//selected图片

        brushPaint = new Paint();
        brushPaint.setAntiAlias(true);//设置抗锯齿
        brushPaint.setDither(true); //设置防抖动

        brushPaint.setColor(Color.argb(255, 255, 255, 255));

        brushPaint.setStyle(Paint.Style.STROKE);

        brushPaint.setStrokeJoin(Paint.Join.ROUND);//设置连接处圆角

        brushPaint.setStrokeCap(Paint.Cap.ROUND);//设置头尾为圆点

        //设置模糊边界
        brushPaint.setMaskFilter(new BlurMaskFilter(10f, BlurMaskFilter.Blur.NORMAL));

        cloneMatrix = new Matrix();
        imageMatrix = new Matrix();

        undoStack = new LinkedList<>();
        redoStack = new ArrayList<>();

        strokePath = new Path();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0, 0, 0));

        // Null until setBitmap runs, so only black is drawn before then.
        if (resultBitmap != null) {
            canvas.drawBitmap(resultBitmap, imageMatrix, null);
        }

        if (brushVisible) {
            if (cloneMode)
                canvas.drawBitmap(brushActiveBitmap, null, brushRect, null);
            else
                canvas.drawBitmap(brushBitmap, null, brushRect, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            float cx = event.getX();
            float cy = event.getY();
            float cx2 = mapToImageX(cx); // 映射触摸位置cx到原图位置cx2
            float cy2 = mapToImageY(cy); // 映射触摸位置cy到原图位置cy2

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:

                    touchMode = 1;
                    //进入触摸模式，关闭手势监听中的缩放，位移，倾斜监听处理
                    Settings set = gestureLayout.getController().getSettings();
                    set.setPanEnabled(false);
                    set.setZoomEnabled(false);
                    set.setRotationEnabled(false);

                    strokePath.reset();

                    if (cloneMode) { //如果开启了克隆模式

                        //按下时准备原图的克隆副本
                        cloneMatrix.reset();
                        cloneMatrix.postTranslate(
                                mapToImageX(cx - brushRect.centerX() + imageOffsetX),
                                mapToImageY(cy - brushRect.centerY() + imageOffsetY));
                        brushPaint.getShader().setLocalMatrix(cloneMatrix);

                        strokePath.moveTo(cx2, cy2);//记录笔刷位置路径

                        // Snapshot of the layer before this stroke; removing index 0 past five
                        // keeps the newest five, and the new stroke discards any redo history.
                        undoStack.add(sourceBitmap.copy(Bitmap.Config.ARGB_8888,true));
                        if (undoStack.size() > 5) {
                            undoStack.remove(0);
                        }
                        redoStack.clear();
                        redoBtn.setEnabled(false);
                        redoTv.setTextColor(Color.rgb(76,76,76));
                    } else {
                        // Outside clone mode a touch just recenters the marker on the finger.
                        brushRect.offsetTo(cx - paintRadius / 2, cy - paintRadius / 2); //记录笔刷位置
                    }

                    lastX = cx;//记录手指在屏幕上的位置
                    lastY = cy;
                    lastMappedX = cx2;//记录手指在原图上的映射位置
                    lastMappedY = cy2;

                    break;
                case MotionEvent.ACTION_POINTER_DOWN:

                    touchMode = 2;
                    if (undoStack.size() > 0){
                        undoBtn.setEnabled(true);
                        undoTv.setTextColor(Color.rgb(255,255,255));
                    }
                    //多点按下时，开启手势监听中的缩放，位移，倾斜监听处理
                    Settings set2 = gestureLayout.getController().getSettings();
                    set2.setMaxZoom(-1.0f);//设置最大缩放不限制
                    set2.setPanEnabled(true);
                    set2.setZoomEnabled(true);
                    set2.setRotationEnabled(false);
                    set2.setOverzoomFactor(2.0f);

                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    touchMode = 1;
                    break;
                case MotionEvent.ACTION_UP:
                    if (touchMode == 1) { //防止多点按下后松开时的误操作
                        if (!cloneMode) { //第一次触摸时设置克隆模式为true
                            cloneMode = true;
                        } else {

                            // Later single-finger releases follow a stroke, so undo is offered.
                            undoBtn.setEnabled(true);
                            undoTv.setTextColor(Color.rgb(255,255,255));
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:

                    if (touchMode == 1) { //移动时使用单点触摸

                        //根据路径移动去使用克隆
                        if (cloneMode) {
                            // Smooths the stroke: the previous point is the control point and the
                            // curve ends halfway to the new point, so segments join without
                            // corners.
                            float cpx = (lastMappedX + cx2) / 2;
                            float cpy = (lastMappedY + cy2) / 2;
                            strokePath.quadTo(lastMappedX, lastMappedY, cpx, cpy);

                            // Each move rebuilds the result: clear it, draw the original, redraw
                            // the whole path so far onto the layer, then draw the layer on top.
                            resultBitmap.eraseColor(0x00000000);
                            resultCanvas.drawBitmap(originalBitmap, 0, 0, null);
                            strokeCanvas.drawPath(strokePath, brushPaint);
                            resultCanvas.drawBitmap(sourceBitmap, 0, 0, null);
                        }

                        // Moving the marker is only visual, because the sampling shift was fixed
                        // at ACTION_DOWN; the marker tracks the source point only when it moves
                        // with the finger.
                        if (followEnabled || !cloneMode)
                            brushRect.offset(cx - lastX, cy - lastY); //移动笔刷位置

                        lastX = cx;
                        lastY = cy;
                        lastMappedX = cx2;
                        lastMappedY = cy2;

                    } else { //过程中有多指按下操作

                        // Restarts the path at the current point so that painting, once it
                        // resumes, does not draw a line across the jump made during the two-finger
                        // gesture.
                        strokePath.reset();
                        strokePath.moveTo(cx2, cy2);
                        lastX = cx;
                        lastY = cy;
                        lastMappedX = cx2;
                        lastMappedY = cy2;
                    }
                    break;
            }
            invalidate();
        } catch (Exception e) {
            return false;
        } catch (OutOfMemoryError e) {
            return false;
        }

        return true;
    }

    /**
     * Inverse of imageMatrix: with offset 0 and scale 0.5, screen x 300 maps to bitmap x 600.
     */
    private float mapToImageX(float x) {
        return (x - imageOffsetX) / imageScale;
    }

    private float mapToImageY(float y) {
        return (y - imageOffsetY) / imageScale;
    }

    public void setUndoTv(TextView undoTv) {
        this.undoTv = undoTv;
    }

    public void setRedoTv(TextView redoTv) {
        this.redoTv = redoTv;
    }

    public void setUndoBtn(ImageView undoBtn) {
        this.undoBtn = undoBtn;
    }

    public void setRedoBtn(ImageView redoBtn) {
        this.redoBtn = redoBtn;
    }

    public int getUndoSize(){
        return undoStack.size();
    }

    public int getRedoSize(){
        return redoStack.size();
    }

    //还原结果
    public final void restoreResult() {
        // Composites the original with the current layer, which after undo or redo is a different
        // bitmap object.
        resultBitmap.eraseColor(0x00000000);
        resultCanvas.drawBitmap(originalBitmap, 0, 0, null);
        resultCanvas.drawBitmap(sourceBitmap, 0, 0, null);
        invalidate();
        // A new canvas is needed because step() swaps sourceBitmap, and the old canvas would keep
        // drawing into the replaced bitmap.
        strokeCanvas = new Canvas(sourceBitmap);//重置笔画图层画布
    }


    /**
     * 设置画笔大小
     * @param paintRadius 大小
     */
    public void setPaintRadius(float paintRadius) {
        this.paintRadius = paintRadius;
        // Keeps the marker's center while its size changes.
        float cx = brushRect.centerX();
        float cy = brushRect.centerY();

        brushPaint.setStrokeWidth(paintRadius / imageScale);
        brushRect.set(-this.paintRadius / 2,
                -this.paintRadius / 2,
                this.paintRadius / 2,
                this.paintRadius / 2);
        brushRect.offsetTo(cx - this.paintRadius/2, cy - this.paintRadius/2);

        invalidate();
    }

    /**
     * 设置画笔模糊
     * @param blurRadius 模糊
     */
    public void setBlurRadius(float blurRadius) {
        // Takes effect the next time the path is drawn.
        brushPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));

        invalidate();
    }

    public boolean followEnabled = false;

    /**
     * 设置是否开启跟随模式
     * @param enabled 是否开启跟随模式
     */
    public void setFollow(boolean enabled){

        followEnabled = enabled;
    }

    /**
     * 设置是否开启克隆模式
     * @param cloneMode 是否开启克隆模式
     */
    public void setCloneMode(boolean cloneMode) {
        this.cloneMode = cloneMode;
        brushVisible = true;
        
        invalidate();
    }

    /**
     * 设置是否开启橡皮擦
     * @param eraseMode 是否开启
     */
    public void setEraseMode(boolean eraseMode) {
        if (eraseMode) {
            // CLEAR makes strokes wipe pixels out of the layer, so the original shows through
            // there on the next composite.
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            hideBrush();
        } else {
            brushPaint.setXfermode(null);
        }
    }

    /**
     * 清空撤销和恢复记录，关闭克隆模式并重置笔刷范围
     */
    public final void resetState() {
        // Leaves the buttons, layer and result images as they are; setBitmap later moves the reset
        // marker back to the view center.
        undoStack.clear();
        redoStack.clear();
        cloneMode = false;
        brushRect.set(-paintRadius / 2,-paintRadius / 2,
                paintRadius / 2,paintRadius / 2);
    }

    /** Writes the result to stamp_finished_N.jpg in the app's files folder; null on failure. */
    public String getPath() {
        String path = new File(getContext().getExternalFilesDir(null), "stamp_finished_" + resultCount++ + ".jpg").getPath();
        return ColorCorrectionActivity.saveJpeg(resultBitmap, path) ? path : null;
    }

    /** Takes the stamped layer back one stroke; redo() brings it forward again. */
    public void undo() {
        step(undoStack, redoStack);
    }

    public void redo() {
        step(redoStack, undoStack);
    }

    /**
     * Pushes a copy of the current layer onto the other list and makes the newest entry of from
     * the layer; for example, undo with two snapshots leaves one and puts the present layer in
     * redo. Button states are refreshed even when from is empty.
     */
    private void step(List<Bitmap> from, List<Bitmap> to) {
        if (!from.isEmpty()) {
            to.add(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
            sourceBitmap = from.remove(from.size() - 1);
            restoreResult();
        }
        undoBtn.setEnabled(!undoStack.isEmpty());
        undoTv.setTextColor(undoStack.isEmpty() ? Color.rgb(76, 76, 76) : Color.WHITE);
        redoBtn.setEnabled(!redoStack.isEmpty());
        redoTv.setTextColor(redoStack.isEmpty() ? Color.rgb(76, 76, 76) : Color.WHITE);
    }

    /**
     * 隐藏画笔
     */
    public final void hideBrush() {
        // Only hides the marker; touches still paint, and setCloneMode shows it again.
        brushVisible = false;
        invalidate();
    }
}
