/*
 * Shows one bitmap on a SurfaceView, drawn through a 31 by 31 cell mesh of vertex coordinates in
 * bitmap space and placed on screen by a Matrix that fitBitmap sets to fit and centre the picture
 * and that drag and pinch then change. Editing tools take view coordinates, map them into bitmap
 * space with the inverse matrix and move mesh vertices. setShrink and setSlimWaist read
 * warpSourceMesh, and applyWarp reads warpSourceMesh or originalMesh, then all write mesh, so
 * successive calls on one base replace each other until mesh is copied into that base by
 * syncMeshes, undo, redo or setBaseline. Every refresh locks the surface canvas and redraws, and
 * mesh snapshots go into history and redoHistory for undo and redo. getSaveBitmap renders the mesh
 * at the bitmap's own size, and a LineLimitInterface listener receives overlay positions in view
 * coordinates.
 */
package com.bramerel.adjustbody;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * The SurfaceHolder callbacks refit the matrix whenever the surface is created or resized, which
 * resets any zoom or pan.
 */
public class PhotoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    // 绘图元素
    SurfaceHolder holder;
    /**
     * Holds a canvas only between lockCanvas and unlockCanvasAndPost inside refresh.
     */
    Canvas canvas;
    /**
     * Maps bitmap coordinates to view coordinates using only uniform scale and translation, so
     * MSCALE_X is the zoom factor read by zoomTo and setShrink.
     */
    Matrix matrix; // 当前矩阵（包含缩放、平移信息）
    Matrix inverseMatrix; // 逆矩阵，用于将屏幕坐标转换为位图坐标
    float[] matrixValues; // 矩阵元素数组
    private RectF bounds; // 用于保存位图的原始矩形尺寸
    private RectF mappedRect; // 用于保存位图转换后的矩形
    private PointF center; // 保存位图的中心点
    private Context context;// 上下文
    /**
     * Set to 1 on the first finger, 2 on another finger, 0 on up or cancel; it stays 2 after one
     * of two fingers lifts, so the remaining finger does not pan until a new ACTION_DOWN.
     */
    private int touchMode = 0; // 触摸模式：0为空闲，1为平移，2为缩放
    /**
     * Finger distance at the previous zoom step; zoomTo divides by it to get the step's scale
     * factor.
     */
    private float lastSpacing; // 双指之间的最后一个距离
    float lastY, lastX; // 最后的平移位置
    private String outputPath; // 输出文件路径

    // 大小元素
    int bitmapWidth, bitmapHeight; // 位图尺寸
    /**
     * Set by fitBitmap to 1 and 4 times the fitted scale, bounding pinch zoom.
     */
    private float minScale, maxScale; // 最小、最大缩放比例
    private float scale; // 当前缩放比例
    /**
     * Integer centring offsets from fitBitmap; drag and zoom do not change them.
     */
    private int dx, dy;// 偏移量

    // 位图元素
    Bitmap originBitmap; //原始位图
    /**
     * Mutable ARGB_8888 copy made by setBitmap; mesh rendering and getSaveBitmap both draw from
     * it.
     */
    Bitmap bitmap;// 正在编辑的位图

    // 画笔元素
    private Paint paint; // 画笔

    // 变形元素
    private final int meshCols = 31;// 网格列数
    private final int meshRows = 31;// 网格行数
    /**
     * 32 by 32 = 1024 vertices, since 31 cells per side need one more vertex than cells; each mesh
     * array holds 2048 floats as x,y pairs.
     */
    int maxPoints = (meshCols + 1) * (meshRows + 1);
    /*
     * 一个Canvas 由二维矩阵组成，该变量为原始二维矩阵 则：
     * originalMesh[0] originalMesh[1]表示第一个点的坐标 ……
     * originalMesh[(meshCols + 1) * (meshRows + 1) * 2 - 2]
     * originalMesh[(meshCols + 1) * (meshRows + 1) * 2 - 1]表示最后一个点的坐标
     * 坐标信息保存在一个数组中，各个顶点的 坐标分别是 (0, 0) (w,0) (w*2, 0) ...(w*meshCols, 0) (0,
     * h) (w, h) (w*2, h) ... (w*meshCols, h) (0,h*2) (w, h*2) (w*2, h*2) ...
     * (w*meshCols, h*2) ... ... ... ... (w*meshCols, h*meshRows)
     */
    float[] originalMesh = new float[maxPoints * 2]; // 原始二维画布矩阵
    /**
     * The mesh currently drawn, in bitmap coordinates; tools write it and history stores clones of
     * it.
     */
    float[] mesh = new float[maxPoints * 2]; // 正在编辑的二维画布矩阵
    /**
     * Base for setShrink, setSlimWaist and continuous applyWarp; syncMeshes refreshes it from
     * mesh.
     */
    float[] warpSourceMesh = new float[maxPoints * 2]; // 用于变形工具的变形前矩阵
    /**
     * Scratch result of applyWarp, copied into mesh when the warp is done.
     */
    float[] warpMesh = new float[maxPoints * 2]; // 用于变形工具的变形后矩阵
    float[] backupMesh = new float[maxPoints * 2]; // 当前矩阵的备份
    float[] tempMesh = new float[maxPoints * 2]; // 临时矩阵
    /**
     * Holds a centre and two corners, six floats, so one mapPoints call moves all three from view
     * to bitmap coordinates.
     */
    private float[] pointsBuffer = new float[6]; // 暂存矩阵，用于保存矩阵转换的点数组
    float[] tmpPoint = new float[2]; // 临时坐标

    // 历史画布记录
    List<float[]> history = new ArrayList<>(); // 历史记录
    /**
     * Snapshots removed by undo, newest last; redo takes from the end and pushHistory clears it.
     */
    List<float[]> redoHistory = new ArrayList<>(); // 重做历史记录
    // 历史记录序号和总数
    int historyIndex = -1; // 历史记录序列号
    /**
     * Counts history plus redoHistory entries; as historyIndex always points at history's last
     * entry, historyIndex differing from historySize - 1 means redo entries exist.
     */
    private int historySize = 0; // 历史记录数量

    // 状态元素
    public boolean isWarping = false; // 是否连续变形
    /**
     * When true applyWarp starts from warpSourceMesh so strokes build on the last synced mesh;
     * when false every call starts over from originalMesh.
     */
    public boolean isEdited = false; // 该图片是否被编辑过
    public boolean isModified = false;// 图片是否被修改
    /**
     * When true refresh draws originBitmap without the mesh, for before/after comparison.
     */
    private boolean useOri = false; // 对比时显示原图

    /**
     * 构造函数，调用初始化方法
     *
     * @param context Android上下文
     */
    public PhotoSurfaceView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 构造函数，调用初始化方法
     *
     * @param context Android上下文
     * @param attrs   属性集
     */
    public PhotoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 构造函数，调用初始化方法
     *
     * @param context Android上下文
     * @param attrs   属性集
     * @param defStyle 内部style
     */
    public PhotoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化方法
     *
     * @param context Android上下文
     */
    private void init(Context context) {
        this.context = context;
        holder = getHolder(); // 获取SurfaceHolder对象
        // Registers this view for the surface callbacks that drive fitting and drawing.
        holder.addCallback(this);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);
        // Keeps the surface behind the window, so views laid over it stay visible.
        setZOrderOnTop(false);

        newDrawingElements(); // 创建绘图元素
    }

    /**
     * 创建绘图元素
     */
    private void newDrawingElements() {
        matrix = new Matrix();
        inverseMatrix = new Matrix();
        matrixValues = new float[9];
        bounds = new RectF();
        center = new PointF();
        mappedRect = new RectF();
        // Anti-aliasing, dithering and bitmap filtering smooth the render where the mesh stretches
        // pixels.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    /**
     * 设置位图
     *
     * @param bitmap     位图
     * @param isModified 是否作为原图并记录历史
     */
    public final void setBitmap(Bitmap bitmap, boolean isModified) {
        if (bitmap == null) {
            return;
        }
        try {
            // 获取控件尺寸并按比例变形
            this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            // Only a call with isModified true replaces originBitmap and adds a history record;
            // otherwise the old original and history stay while the mesh is reset.
            if (isModified) {
                originBitmap = this.bitmap;
            }
            // Uses the view's current size; fitBitmap resets zoom and pan, and initMesh resets
            // mesh, originalMesh and the working copies to the undeformed grid.
            setupBitmap(this.bitmap, getWidth(), getHeight());
            refresh();
            // 保存位图到历史记录
            if (isModified) {
                // Pushed after initMesh, so this record is the undeformed grid; pushHistory
                // appends without clearing earlier records.
                pushHistory();
            }
        } catch (Exception e) {
            // 忽略
        } catch (OutOfMemoryError e) {
            // 忽略
        }
    }

    /**
     * 绘制图片
     */
    public final void refresh() {
        // 锁定canvas准备绘图
        canvas = holder.lockCanvas();
        // 绘图
        try {
            // lockCanvas returns null while the surface is not ready, so nothing is drawn until
            // then.
            if (canvas != null && bitmap != null) {
                // 绘图背景为黑色
                canvas.drawColor(Color.rgb(0, 0, 0));
                // 绘图矩阵应用矩阵
                canvas.concat(matrix);
                // 绘制点阵图（对比时绘制原图）
                if (useOri) {
                    canvas.drawBitmap(originBitmap, 0, 0, paint);
                } else {
                    // Because the matrix is applied first, mesh vertices are given in bitmap
                    // coordinates; meshCols by meshRows cells need (meshCols+1)*(meshRows+1)
                    // vertex pairs, which is exactly what mesh holds.
                    canvas.drawBitmapMesh(bitmap, meshCols, meshRows, mesh, 0, null,
                            0, paint);
                }
            }
        } catch (Exception e) {
            // 忽略
        } finally {
            // Runs even when drawing throws, so the surface is not left locked.
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * 处理触摸事件：单指拖动，双指缩放
     *
     * @param event 触摸事件
     */
    public final void handleTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 当第一根手指按下屏幕时，则进入拖动模式
                touchMode = 1;
                // Stored so each MOVE pans by the distance since the previous event.
                lastY = y;
                lastX = x;
                break;
            // The first two pointers' distance becomes the zoom baseline, and later MOVEs scale by
            // the ratio to it.
            case MotionEvent.ACTION_POINTER_DOWN:
                // 当第二根及以上手指按下屏幕时，则进入缩放模式
                touchMode = 2;
                // 记录第一个手指和第二个手指的距离（缩放基准）
                lastSpacing = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    // 拖动模式
                    float dx = x - lastX;
                    float dy = y - lastY;
                    // translateBy may shrink or zero this step to keep the picture's edges at the
                    // view edges; lastX and lastY still take the finger's position, so the lost
                    // part is not replayed.
                    translateBy(dx, dy);
                    lastY = y;
                    lastX = x;
                } else if (touchMode == 2 && event.getPointerCount() == 2) {
                    // 缩放模式
                    float x1 = event.getX(0);
                    // Only pointers 0 and 1 are read, and the branch needs exactly two pointers,
                    // so a third finger leaves the picture still.
                    float y1 = event.getY(0);
                    float x2 = event.getX(1);
                    float y2 = event.getY(1);
                    float spacing = distance(x1, y1, x2, y2);
                    // 算出缩放中心点
                    lastX = (x1 + x2) / 2;
                    // The midpoint is the pivot, so the spot between the fingers stays in place
                    // while scaling.
                    lastY = (y1 + y2) / 2;
                    // 算出缩放系数
                    zoomTo(spacing, lastX, lastY);
                }
                // Redraws after every MOVE, even in idle mode.
                refresh();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 如果图片超出边界，则平移至合理位置
                centerImage();
                // Fires when one of several fingers lifts, pulling the picture back into place
                // after a zoom; touchMode stays 2.
                break;
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchMode = 0;
                break;
        }
    }

    /**
     * 计算双指间距离，参数为两个手指的四个视图坐标值
     *
     * @param x0 手指1的x坐标
     * @param y0 手指1的y坐标
     * @param x1 手指2的x坐标
     * @param y1 手指2的y坐标
     * @return 两手指之间的距离
     */
    private static float distance(float x0, float y0, float x1, float y1) {
        float x = x0 - x1;
        float y = y0 - y1;
        // Euclidean distance, e.g. fingers at (0,0) and (300,400) give 500.
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 平移图片，并限制在控件边界内
     *
     * @param dx 横向移动距离
     * @param dy 纵向移动距离
     */

    private void translateBy(float dx, float dy) {
        // 计算图片当前在屏幕上的区域
        matrix.mapRect(mappedRect, bounds);
        // 获取控件宽高
        float width = getWidth();
        // mappedRect, computed above, is the picture's on-screen rectangle under the matrix before
        // this move.
        float height = getHeight();
        // 判断是否需要纠正横向
        if (mappedRect.width() <= width) {
            // 图片宽度不超过控件宽度时不横向移动
            dx = 0;
        } else if (mappedRect.left + dx > 0) {
            // 移动后图片左边缘会离开控件左边界，限制在边界处
            if (mappedRect.left < 0) {
                // Moves only as far as the edge, e.g. left -100 with a drag of +150 gives dx 100,
                // so the left edge lands on 0.
                dx = -mappedRect.left;
            } else {
                dx = 0;
            }
        } else if (mappedRect.right + dx < width) {
            // 移动后图片右边缘会离开控件右边界，限制在边界处
            if (mappedRect.right > width) {
                dx = width - mappedRect.right;
            } else {
                dx = 0;
            }
        }
        // 判断是否需要纠正纵向
        if (mappedRect.height() <= height) {
            // A picture no taller than the view cannot be moved vertically, just as a narrow one
            // cannot move sideways.
            dy = 0;
        } else if (mappedRect.top + dy > 0) {
            // 禁止继续下拉
            if (mappedRect.top < 0) {
                dy = -mappedRect.top;
            } else {
                dy = 0;
            }
        } else if (mappedRect.bottom + dy < height) {
            // 禁止继续上拉
            if (mappedRect.bottom > height) {
                dy = height - mappedRect.bottom;
            } else {
                dy = 0;
            }
        }
        // 应用纠正
        matrix.postTranslate(dx, dy);
        // center is shifted by the same clamped amount as the picture.
        center.offset(dx, dy);
    }

    /**
     * 进行缩放，缩放参考距离为双指的距离
     *
     * @param spacing 当前双指之间的距离
     * @param px      缩放中心的x位置
     * @param py      缩放中心的y位置
     */
    private void zoomTo(float spacing, float px, float py) {
        // Ratio of this step to the last, e.g. fingers going from 200 to 220 px apart give 1.1.
        float delta = spacing / lastSpacing;// 当前双指距离/最后双指距离
        matrix.getValues(matrixValues);
        float newScale = matrixValues[Matrix.MSCALE_X] * delta;

        // A step that would leave the range is dropped whole, e.g. with maxScale 2 and scale 1.9 a
        // 1.1 step (2.09) is skipped.
        if (minScale <= newScale && newScale <= maxScale) {
            matrix.postScale(delta, delta, px, py);
        }
        // Updated even when the step is dropped, so the next ratio is measured from here and
        // rejected growth does not build up.
        lastSpacing = spacing;
    }

    /**
     * 将位图置于View的居中位置
     */
    private void centerImage() {
        // Zero leaves an axis alone when the picture covers the view and both edges lie outside
        // it.
        float dx = 0, dy = 0;
        // 获取当前映射矩阵
        matrix.mapRect(mappedRect, bounds);
        // 取屏幕宽高
        int width = getWidth();
        // e.g. a 1080-wide view with a 900-wide picture at left 50: centerX is 500, so dx is 40
        // and the picture then spans 90 to 990.
        int height = getHeight();
        // 判断横向移动数值
        if (mappedRect.width() < width) {
            // 图像宽度比屏幕小
            dx = (width / 2f) - mappedRect.centerX();
        } else if (mappedRect.right < width) {
            // 图像右边缘未到达屏幕右边界
            dx = width - mappedRect.right;
        } else if (mappedRect.left > 0) {
            // 图像左边缘离开屏幕左边界
            dx = -mappedRect.left;
        }
        // 判断纵向移动数值
        if (mappedRect.height() < height) {
            // 整个图像高度比屏幕小
            dy = (height / 2f) - mappedRect.centerY();
        } else if (mappedRect.bottom < height) {
            // 图像下边缘未到达屏幕下边界
            dy = height - mappedRect.bottom;
        } else if (mappedRect.top > 0) {
            // 图像上边缘离开屏幕上边界
            dy = -mappedRect.top;
        }
        // 平移至合适位置
        matrix.postTranslate(dx, dy);
        refresh();
    }

    /**
     * 创建surface时执行
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A surface made again (the app left and resumed) keeps the mesh, and with it the warps.
        if (bitmap != null) {
            // Only the matrix is refit, so zoom and pan return to the fitted state.
            fitBitmap(bitmap, getWidth(), getHeight());
        }
        refresh();
    }

    /**
     * surface改变时执行，刷新图片
     *
     * @param holder SurfaceHolder对象
     * @param format 格式
     * @param width  新的宽
     * @param height 新的高
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (bitmap == null) {
            return;
        }
        // A copy of the old placement, needed to work out how overlays must move once fitBitmap
        // replaces the matrix.
        Matrix previous = new Matrix(matrix);
        // 按照手机控件尺寸设置变换矩阵，然后绘制变形后位图
        fitBitmap(bitmap, width, height);
        refresh();
        // The overlays move with the picture to its new place, over the same part of it.
        Matrix change = new Matrix();
        // An old matrix with no inverse, such as one with zero scale, skips the listener call.
        if (lineLimitListener != null && previous.invert(change)) {
            // Inverse of the old matrix followed by the new one maps an old view point through
            // bitmap space to its new view position; e.g. if only the vertical offset went from
            // 240 to 100, change is a translate by (0, -140).
            change.postConcat(matrix);
            lineLimitListener.onPictureMoved(change);
        }
    }

    /**
     * surface销毁时执行
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * 矩阵变化监听
     */
    private LineLimitInterface lineLimitListener;

    /**
     * 设置矩阵变化监听
     *
     * @param lineLimitInterface 图片位置确定后收到各辅助线的初始位置
     */
    public void setLineLimitInterface(LineLimitInterface lineLimitInterface) {
        this.lineLimitListener = lineLimitInterface;
    }

    /**
     * 设置画布（位图）尺寸，并按位图在控件中的位置复位各辅助线：瘦腰圈居中，丰胸圈在上三分之一处，拉伸区为整张图
     *
     * @param width  位图宽
     * @param height 位图高
     */
    public void setmCanvasBounds(int width, int height) {
        // bounds is the rectangle translateBy and centerImage map to find the picture on screen,
        // so the given size must be in bitmap pixels.
        bounds.set(0, 0, width, height);
        matrix.mapRect(mappedRect, bounds);
        if (lineLimitListener != null) {
            // One fifth of the picture's shorter on-screen side, e.g. a picture shown at 1080 by
            // 1440 gives 216, with the waist circle at its centre and the chest circle at top +
            // 480.
            float radius = Math.min(mappedRect.width(), mappedRect.height()) / 5;
            lineLimitListener.showLineWhenResetEnLarge(mappedRect.centerX(), mappedRect.centerY(), radius);
            lineLimitListener.showLineWhenResetEnLargeCheast(mappedRect.centerX(), mappedRect.top + mappedRect.height() / 3, radius);
            // The stretch area is the whole picture as currently shown, in view coordinates.
            lineLimitListener.showLineWhenResetStretch(mappedRect.left, mappedRect.top, mappedRect.right, mappedRect.bottom);
        }
    }

    /**
     * 设置位图，变形
     *
     * @param bitmap 位图
     * @param width  宽
     * @param height 高
     */
    private void setupBitmap(Bitmap bitmap, int width, int height) {
        // 位图初始化时空状态处理
        if (bitmap == null) {
            return;
        }
        // 变换成功后绘制变形后位图
        fitBitmap(bitmap, width, height);
        initMesh();
    }

    /**
     * 将位图映射到网格顶点数组中
     */
    private void initMesh() {
        // These locals hide the fields of the same names; vertices are laid out in the bitmap's
        // own pixel space.
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        int index = 0;
        // 第 i 行
        for (int i = 0; i <= meshRows; i++) {
            // 当前y坐标
            float fy = i * bitmapHeight / meshRows;
            // 第 i 行，第 j 列
            for (int j = 0; j <= meshCols; j++) {
                // 原始二维画布矩阵
                float fx = j * bitmapWidth / meshCols;
                // Vertex (row i, column j) is pair number i*32+j; e.g. with a 620-px-wide bitmap,
                // column 1 has x = 1*620/31 = 20.
                mesh[index * 2] = fx;
                originalMesh[index * 2] = mesh[index * 2];
                mesh[index * 2 + 1] = fy;
                originalMesh[index * 2 + 1] = mesh[index * 2 + 1];
                ++index;
            }
        }
        // 同步小矩阵、变形后、临时的画布矩阵
        syncMeshes();
        // After this every mesh copy holds the undeformed grid.
        backupMesh();
    }

    /**
     * 对当前矩阵进行备份
     */
    public final void backupMesh() {
        System.arraycopy(mesh, 0, backupMesh, 0, backupMesh.length);
    }

    /**
     * 应用变形，当用户拖动变形工具时执行
     *
     * @param rect   变形区域
     * @param radius 变形强度
     */
    public final void applyWarp(Rect rect, float radius) {
        try {
            // 是否为连续变形
            if (!isWarping) {
                // 非连续变形直接复制原始矩阵
                System.arraycopy(originalMesh, 0, warpMesh, 0, warpMesh.length);
            } else {
                // 否则复制上次变形结果
                System.arraycopy(warpSourceMesh, 0, warpMesh, 0, warpMesh.length);
            }
            // 计算变形区域中心和四个边界点坐标
            pointsBuffer[0] = rect.centerX();
            pointsBuffer[1] = rect.centerY();
            pointsBuffer[2] = rect.left;
            pointsBuffer[3] = rect.top;
            pointsBuffer[4] = rect.right;
            // Centre and corners are mapped together, so the area is measured in bitmap pixels
            // whatever the zoom.
            pointsBuffer[5] = rect.bottom;
            // 重置逆变化矩阵
            inverseMatrix.reset();
            // 生成逆运算矩阵
            matrix.invert(inverseMatrix);
            // 将坐标转换到位图坐标系
            inverseMatrix.mapPoints(pointsBuffer);
            // 调用变形算法变形
            warpMesh(pointsBuffer[0], pointsBuffer[1], bitmap.getWidth(), bitmap.getHeight(), pointsBuffer[2], pointsBuffer[3], pointsBuffer[4], pointsBuffer[5], radius);
            // 同步至 mesh
            System.arraycopy(warpMesh, 0, mesh, 0, mesh.length);
            refresh();
            // Only isEdited is set; warpSourceMesh is not updated, so with isWarping true a later
            // call still starts from the last synced mesh.
            isEdited = true;// 标记图片已被编辑
        } catch (Exception e) {
            // 忽略
        }
    }

    /**
     * 按变形算法处理位图点阵坐标
     *
     * @param x      变形的中央X坐标
     * @param y      变形的中央Y坐标
     * @param width  位图宽度
     * @param height 位图高度
     * @param left   变形区域的左边
     * @param top    变形区域的顶部
     * @param right  变形区域的右边
     * @param bottom 变形区域的底部
     * @param radius 变形强度
     */
    private void warpMesh(float x, float y, float width, float height, float left, float top, float right, float bottom, float radius) {
        // 获取判定边长
        float yRadius = (bottom - top) / 2;
        // Half sizes of the area in bitmap pixels; only vertices within both are moved, so the
        // area is a rectangle.
        float xRadius = (right - left) / 2;
        // 遍历矩阵
        for (int i = 0; i < maxPoints * 2; i += 2) {
            // x方向
            float offsetX = warpMesh[i] - x;
            float offsetY = warpMesh[i + 1] - y;
            // 判断是否在作用区域内
            if (Math.abs(offsetY) <= yRadius && Math.abs(offsetX) <= xRadius) {
                // 变形核心，根据点的位置坐标调整矩阵
                // x坐标
                double xRatio = (width - Math.abs(offsetX)) / width;
                // For positive strength a vertex moves toward the centre x by its offset times
                // these factors; e.g. width 1000, xRadius 500, offsetX 100 (under 125) and radius
                // 0.1 give xRatio 0.9 and a shift of -9.
                if (Math.abs(offsetX) < xRadius / 4) {
                    warpMesh[i] += -offsetX * xRatio * radius;
                } else if (Math.abs(offsetX) < xRadius / 2) {
                    // The middle band, from a quarter to half of xRadius, squares xRatio, and the
                    // outer band also divides by 4, so the pull weakens outward.
                    warpMesh[i] += -offsetX * xRatio * xRatio * radius;
                } else {
                    warpMesh[i] += -offsetX * xRatio * xRatio * radius / 4;
                }
                // y坐标
                double yRatio = (height - Math.abs(offsetY)) / height;
                // Vertically the bands are thirds of yRadius, and the outer third divides by 3.
                if (Math.abs(offsetY) < yRadius / 3) {
                    warpMesh[i + 1] += -offsetY * yRatio * radius;
                } else if (Math.abs(offsetY) < yRadius * 2 / 3) {
                    warpMesh[i + 1] += -offsetY * yRatio * yRatio * radius;
                } else {
                    warpMesh[i + 1] += -offsetY * yRatio * yRatio * radius / 3;
                }
            }
        }
    }

    /**
     * 瘦身：把圆内的网格顶点向圆心收拢，从变形前矩阵算起
     *
     * @param centerX  圆心X（控件坐标）
     * @param centerY  圆心Y（控件坐标）
     * @param radius   半径（控件坐标）
     * @param strength 强度 0~1
     */
    public final void setShrink(float centerX, float centerY, float radius, float strength) {
        tmpPoint[0] = centerX;
        tmpPoint[1] = centerY;
        inverseMatrix.reset();
        matrix.invert(inverseMatrix);
        // The centre goes into bitmap space; the radius is divided by the scale alone because the
        // matrix holds no rotation or skew.
        inverseMatrix.mapPoints(tmpPoint);
        matrix.getValues(matrixValues);
        // e.g. a 100-px screen radius at scale 0.5 gives r = 200 bitmap px.
        float r = radius / matrixValues[Matrix.MSCALE_X];
        for (int i = 0; i < maxPoints * 2; i += 2) {
            float offsetX = warpSourceMesh[i] - tmpPoint[0];
            float offsetY = warpSourceMesh[i + 1] - tmpPoint[1];
            // 0 at the centre, 1 on the circle.
            double ratio = Math.sqrt(offsetX * offsetX + offsetY * offsetY) / r;
            // 圆周不动，越近圆心收得越多：距离乘以 1 - strength × (1 - ratio)²
            double k = ratio < 1 ? 1 - strength * (1 - ratio) * (1 - ratio) : 1;
            // e.g. strength 0.4 and ratio 0.5 give k = 1 - 0.4*0.25 = 0.9, so a vertex 100 px out
            // moves to 90; vertices outside the circle keep their warpSourceMesh place.
            mesh[i] = (float) (tmpPoint[0] + offsetX * k);
            mesh[i + 1] = (float) (tmpPoint[1] + offsetY * k);
        }
        refresh();
        // mesh is rebuilt from warpSourceMesh on each call, so changing strength back and forth
        // does not stack; syncMeshes makes the result the new base.
        isEdited = true;
    }

    /**
     * 收腰：left、right为腰的两侧（控件坐标），两侧向中线收进半宽 × strength / 2，
     * 中线和两倍半宽以外不动，上下离腰线越远收得越少，从变形前矩阵算起
     *
     * @param left     腰左侧
     * @param right    腰右侧
     * @param strength 强度 0~0.8
     */
    public final void setSlimWaist(PointF left, PointF right, float strength) {
        pointsBuffer[0] = left.x;
        pointsBuffer[1] = left.y;
        pointsBuffer[2] = right.x;
        pointsBuffer[3] = right.y;
        inverseMatrix.reset();
        matrix.invert(inverseMatrix);
        inverseMatrix.mapPoints(pointsBuffer);
        // The midpoint of the two sides is the waist centre, and half is half their distance, both
        // in bitmap pixels.
        float x = (pointsBuffer[0] + pointsBuffer[2]) / 2;
        float y = (pointsBuffer[1] + pointsBuffer[3]) / 2;
        float half = Math.abs(pointsBuffer[2] - pointsBuffer[0]) / 2;
        for (int i = 0; i < maxPoints * 2; i += 2) {
            float offsetX = warpSourceMesh[i] - x;
            float offsetY = warpSourceMesh[i + 1] - y;
            float distance = Math.abs(offsetX);
            // Falls from 1 on the waist line to 0 at 2*half above or below, e.g. offsetY = half
            // gives 0.75.
            float weight = 1 - offsetY * offsetY / (4 * half * half);
            // Each vertex starts from warpSourceMesh, so repeated calls replace rather than add
            // up.
            mesh[i] = warpSourceMesh[i];
            mesh[i + 1] = warpSourceMesh[i + 1];
            if (distance < 2 * half && weight > 0) {
                // Pulls toward the midline; e.g. half 50 and strength 0.4 move a vertex on the
                // side (distance 50) on the waist line by 0.4*50*0.5 = 10 px, or 7.5 px at offsetY
                // 50.
                mesh[i] -= Math.signum(offsetX) * strength * distance * (1 - distance / (2 * half)) * weight;
            }
        }
        refresh();
        isEdited = true;
    }

    /**
     * 对比：为真时显示原图，为假时显示编辑中的图
     *
     * @param useOri 是否显示原图
     */
    public void setUseOri(boolean useOri) {
        this.useOri = useOri;
        // Redraws at once so the comparison shows without waiting for a touch.
        refresh();
    }

    /**
     * 压入修改历史
     */
    public final void pushHistory() {
        // True exactly when redo records exist, since historyIndex sits at history's last entry; a
        // new edit drops them.
        if (historyIndex != historySize - 1) {
            // 当前不在最新记录时，丢弃重做记录
            historySize -= redoHistory.size();
            redoHistory.clear();
        }
        historyIndex++;
        historySize++;
        // A clone, so later changes to mesh do not alter the record.
        history.add(mesh.clone());
    }

    /**
     * 用当前网格更新当前历史记录
     */
    public final void updateHistory() {
        // Replaces the current record instead of adding one; it needs historyIndex at least 0,
        // which setBitmap with isModified true or setBaseline provides.
        history.set(historyIndex, mesh.clone());
    }

    /**
     * 撤销：当前记录移入重做记录，恢复上一个记录
     */
    public final void undo() {
        // The first record is never undone, so the picture cannot go back past its starting mesh.
        if (historyIndex > 0) {
            redoHistory.add(history.remove(historyIndex));
            historyIndex--;
            System.arraycopy(history.get(historyIndex), 0, mesh, 0, mesh.length);
            refresh();
            // Copies the restored mesh into warpSourceMesh and the other working arrays, so the
            // next tool builds on it.
            syncMeshes();
        }
    }

    /**
     * 恢复下一个重做记录
     */
    public final void redo() {
        // Index of the most recently undone record.
        int redosize = redoHistory.size() - 1;
        if (redosize >= 0) {
            float[] tmp = redoHistory.get(redosize);
            System.arraycopy(tmp, 0, mesh, 0, mesh.length);
            redoHistory.remove(redosize);
            historyIndex++;
            // The entry only moves from redoHistory to history, so historySize needs no change.
            history.add(tmp.clone());
            refresh();
            syncMeshes();
        }
    }

    /**
     * 同步小矩阵、变形后矩阵、临时矩阵进行同步
     */
    public final void syncMeshes() {
        System.arraycopy(mesh, 0, warpSourceMesh, 0, warpSourceMesh.length);
        System.arraycopy(mesh, 0, warpMesh, 0, warpMesh.length);
        System.arraycopy(mesh, 0, tempMesh, 0, tempMesh.length);
    }

    /**
     * 获取历史记录的数量
     * @return Size
     */
    public int getLastListSize() {
        return history.size();
    }

    /**
     * 获取重做记录的数量
     * @return Size
     */
    public int getNextListSize() {
        return redoHistory.size();
    }

    /**
     * 当resetting为真时，将当前网格设为原始网格；
     * 否则恢复原始网格。随后重置历史记录
     *
     * @param resetting 是否以当前网格作为新的原始网格
     */
    public final void setBaseline(boolean resetting) {
        if (resetting) {
            // The current mesh becomes the base that applyWarp with isWarping false and
            // setBaseline(false) return to.
            System.arraycopy(mesh, 0, originalMesh, 0, originalMesh.length);
            float[] tmp = mesh.clone();
            history.clear();
            history.add(tmp);
        } else {
            // Restores the base mesh and clears all edit flags.
            System.arraycopy(originalMesh, 0, mesh, 0, mesh.length);
            refresh();
            // 重置状态标记
            isEdited = false;
            isModified = false;
            isWarping = false;
            float[] tmp = originalMesh.clone();
            history.clear();
            history.add(tmp);
        }
        // 同步当前小矩阵、变形后矩阵、临时矩阵
        syncMeshes();
        // 设置历史记录的基线
        historyIndex = 0;
        // history now holds one baseline record and redo is empty, matching the index and size
        // rule.
        historySize = 1;
        redoHistory.clear();
    }

    /**
     * 设置合适大小的变换矩阵
     *
     * @param bitmap 位图
     * @param width  控件宽度
     * @param height 控件高度
     */
    private void fitBitmap(Bitmap bitmap, int width, int height) {
        // 位图的宽、高
        int bmWidth = bitmap.getWidth();
        int bmHeight = bitmap.getHeight();
        this.bitmapWidth = bmWidth;
        this.bitmapHeight = bmHeight;
        // bounds now matches the bitmap, the rectangle used to find the picture on screen.
        bounds.set(0, 0, bmWidth, bmHeight);
        // Resetting discards zoom and pan; the matrix becomes the fit scale followed by the
        // centring offset.
        matrix.reset();
        center.set(width / 2f, height / 2f);
        // Cases not matched below, such as a bitmap exactly as wide as the view and not taller,
        // keep scale 1.
        float sc = 1.0f;// 缩放比例
        if (bmWidth > width && bmHeight <= height){
            sc = width * 1.0f / bmWidth;
        }
        if (bmHeight > height && bmWidth < width){
            sc = height * 1.0f / bmHeight;
        }
        if (bmWidth > width && bmHeight > height){
            // e.g. a 2160 by 2880 bitmap in a 1080 by 1920 view gives min(0.5, 0.667) = 0.5.
            sc = Math.min(width * 1.0f / bmWidth, height * 1.0f / bmHeight);
        }
        if (bmWidth < width && bmHeight < height){
            // A bitmap smaller in both directions is scaled up until it meets the nearer edge,
            // e.g. 540 by 960 in 1080 by 1920 gives 2.
            sc = Math.min(width * 1.0f / bmWidth, height * 1.0f / bmHeight);
        }
        if (bmWidth == width && bmHeight > height){
            sc = height * 1.0f / bmHeight;
        }
        int sbmWidth = (int) (bmWidth * sc + 0.5f);// 缩放后图像宽度
        int sbmHeight = (int) (bmHeight * sc + 0.5f);
        // Continuing the 0.5 example, the scaled size is 1080 by 1440, so dx = 540 - 540 = 0 and
        // dy = 960 - 720 = 240.
        int dx = (width / 2) - (sbmWidth / 2);
        int dy = (height / 2) - (sbmHeight / 2);
        this.dx = dx;
        this.dy = dy;
        scale = sc;
        minScale = scale * 1.0f;
        // Zoom runs from the fitted size up to four times it.
        maxScale = scale * 4.0f;
        matrix.postScale(scale, scale);
        matrix.postTranslate(dx, dy);
    }

    /**
     * 返回按当前网格变形后的位图
     * @return bitmap
     */
    public Bitmap getSaveBitmap() {
        if (bitmap != null) {
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            // No view matrix is applied, so the mesh's bitmap coordinates map one to one and the
            // output has the source size; areas the mesh does not cover stay transparent.
            new Canvas(result).drawBitmapMesh(bitmap, meshCols, meshRows, mesh, 0, null, 0, paint);
            return result;
        } else {
            return null;
        }
    }

    /**
     * 接口，用于映射变化
     */
    interface OnMatrixChangedListener {
        void onMatrixChanged(int bitmapHeight,float scale,int dx);
    }

    /**
     * 设置路径
     * @param outPutPath 路径
     */
    public void setOutPutPath(String outPutPath) {
        outputPath = outPutPath;
    }

    /**
     * 获取初始缩放比例
     * @return 缩放比例
     */
    public float getScale() {
        // The fitted scale from fitBitmap, not the current pinch zoom.
        return this.scale;
    }

    /**
     * 获取初始横向偏移量
     * @return 偏移量
     */
    public int getDx() {
        // Integer centring offset from the last fit.
        return this.dx;
    }

}
