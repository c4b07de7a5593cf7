/*
 * Shows a bitmap fitted and centered in the view and lets callers distort it in two ways: a
 * perspective tilt and a bulging bend. setBitmap must run first, after layout, because it builds
 * the fit matrix, a 32 by 32 vertex grid over the bitmap and the four on-screen corner points that
 * the other methods read. The tilt setters move those corners and rebuild the matrix with
 * setPolyToPoly, while applyBend moves the grid vertices. onDraw draws the grid through the
 * matrix, clipped to the untilted image bounds, and createResultBitmap snapshots that drawing.
 */
package com.bramerel.seniorEditor.perspective;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ImagePerspective extends View {
    private Bitmap bitmap;
    private final int meshWidth = 31; //网格宽度
    private final int meshHeight = 31;//网格高度
    /**
     * 31 cells per side gives 32 vertices per side, 1024 in all; each mesh array holds an x,y pair
     * per vertex, so 2048 floats.
     */
    private int maxPoints = (meshHeight + 1) * (meshWidth + 1);//点数量
    /**
     * Kept flat in bitmap pixels; applyBend always starts from it, so bends never stack on each
     * other.
     */
    private float[] originalMesh = new float[maxPoints * 2]; //存放原始点坐标 0~maxPooints*2
    private float[] warpedMesh = new float[maxPoints * 2]; //存放变换后点坐标 0~maxPooints*2
    private Matrix matrix;
    /**
     * Both tilts are stored because each setter rebuilds the corners from both values, not only
     * the one it changes.
     */
    private float tiltX = 0;//水平倾斜
    private float tiltY = 0;//垂直倾斜
    private float[] matrixValues; //变换矩阵的值
    /**
     * Bitmap corners mapped to screen by the fit matrix; set once per setBitmap and used as the
     * fixed base that the tilt offsets start from.
     */
    private PointF topLeft;
    private PointF topRight;
    private PointF bottomRight;
    private PointF bottomLeft;
    private float[] srcPoints;
    private float[] dstPoints;
    /**
     * Stays at the untilted image bounds, so tilted corners pushed outside it are cut off when
     * drawn.
     */
    private RectF clipRect;//裁剪区域
    private Paint paint;

    public ImagePerspective(Context context) {
        super(context);
        initBuffers();
    }

    public ImagePerspective(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initBuffers();
    }

    public ImagePerspective(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBuffers();
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return;
        // Works on its own mutable ARGB_8888 copy rather than the caller's object.
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888,true);

        Bitmap b = this.bitmap;
        // View size is read here, so the view must already be laid out; before layout both are 0,
        // which leads to a scale of 0.
        int vw = getWidth();
        int vh = getHeight();
        int iw = b.getWidth();
        int ih = b.getHeight();
        matrix.reset();
        // Fit scale that shrinks or enlarges the image to fit inside the view while keeping its
        // aspect ratio; sizes outside these cases, such as equal width and smaller height, keep 1.
        // A 2160x1080 image in a 1080x1920 view takes the first case, so s = 0.5.
        float s = 1.0f;
        if (iw > vw && ih <= vh)
            s = 1.0f * vw / iw;
        if (ih > vh && iw < vw)
            s = 1.0f * vh / ih;
        if (iw > vw && ih > vh)
            s = Math.min(1.0f * vw / iw, 1.0f * vh / ih);
        if (iw < vw && ih < vh)
            s = Math.min(1.0f * vw / iw, 1.0f * vh / ih);
        if (iw == vw && ih > vh)
            s = 1.0f * vh / ih;
        // Centering offsets in whole pixels; for the example, dx = 540 - 1080/2 = 0 and dy = 960 -
        // 540/2 = 690.
        int dx = vw / 2 - (int) ((float) iw * s + 0.5f) / 2;
        int dy = vh / 2 - (int) ((float) ih * s + 0.5f) / 2;
        // Scale first, then translate, so the offsets are in screen pixels.
        matrix.postScale(s, s);
        matrix.postTranslate(dx, dy);

        float fx = (float) bitmap.getWidth();
        float fy = (float) bitmap.getHeight();
        // The grid is in bitmap pixels and onDraw applies the matrix on top of it; vertex i sits
        // in column i % 32 of row i / 32, and both meshes start identical.
        for (int i = 0, y = 0; y <= meshHeight; y++) {
            float fraction = y * fy / meshHeight; //获得每一行的坐标y
            for (int x = 0; x <= meshWidth; x++, i++) {
                warpedMesh[i * 2] = x * fx / meshWidth;
                originalMesh[i * 2] = warpedMesh[i * 2];
                warpedMesh[i * 2 + 1] = fraction;
                originalMesh[i * 2 + 1] = warpedMesh[i * 2 + 1];
            }
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        srcPoints[0] = 0; //x1 //0,0控制点
        srcPoints[1] = 0; //y1
        srcPoints[2] = w; //x2 //0,w宽度控制点
        srcPoints[3] = 0; //y2
        srcPoints[4] = w; //x3 //w,h高度控制点
        srcPoints[5] = h; //y3
        srcPoints[6] = 0; //x4 //0,h控制点
        srcPoints[7] = h; //y4

        // srcPoints hold the bitmap corners clockwise from top left and are reused unchanged as
        // the source of every later setPolyToPoly.
        matrix.mapPoints(dstPoints, srcPoints); //这四个点上变换 转换控制点坐标
        topLeft.x = dstPoints[0];
        topLeft.y = dstPoints[1];

        topRight.x = dstPoints[2];
        topRight.y = dstPoints[3];

        bottomRight.x = dstPoints[4];
        bottomRight.y = dstPoints[5];

        bottomLeft.x = dstPoints[6];
        bottomLeft.y = dstPoints[7];

        // Mapped top-left to bottom-right corner; for the example this is 0,690 to 1080,1230.
        clipRect.set(dstPoints[0], dstPoints[1], dstPoints[4], dstPoints[5]);

        invalidate();
    }

    private void initBuffers() {
        matrix = new Matrix();
        matrixValues = new float[9];
        topLeft = new PointF();
        topRight = new PointF();
        bottomRight = new PointF();
        bottomLeft = new PointF();
        srcPoints = new float[8];
        dstPoints = new float[8];
        clipRect = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);
        // Save and restore fence the clip and matrix so they apply only to this draw.
        canvas.save();
        canvas.clipRect(clipRect);
        canvas.concat(matrix);
        if (bitmap != null) //根据点坐标重新绘制图像
            canvas.drawBitmapMesh(bitmap, meshWidth, meshHeight, warpedMesh, 0, null, 0, paint);
        canvas.restore();
    }

    /**
     * Captures the whole view through the drawing cache and shifts it so only the clipped image
     * area lands in a bitmap of clipRect's size; in the example the 1080x540 output gets the view
     * drawn at 0,-690, which puts the image at its origin.
     */
    public final Bitmap createResultBitmap() {
        setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(Math.round(clipRect.width()),
                Math.round(clipRect.height()), Bitmap.Config.ARGB_8888);//构建新bitmap
        Canvas canvas = new Canvas(b);
        Bitmap vb = getDrawingCache();
        float dx2 = (clipRect.width() - vb.getWidth()) / 2.0f;
        float dy2 = (clipRect.height() - vb.getHeight()) / 2.0f;
        canvas.drawBitmap(vb, dx2, dy2, paint);
        setDrawingCacheEnabled(false);
        return b;
    }

    //根据点的移动改变图像的形变
    public final void applyBend(float bend) {
        // Restarting from the flat grid makes bend an absolute amount rather than an addition to
        // the last one.
        System.arraycopy(originalMesh, 0, warpedMesh, 0, originalMesh.length);

        if (bend > 0) {
            matrix.getValues(matrixValues);
            // Under the fit matrix, half the on-screen height divided by the x scale is half the
            // bitmap height, the row that stays still.
            float midY = ((bottomLeft.y - topLeft.y) / 2) / matrixValues[0];
            float h = bitmap.getHeight();
            for (int i = 0; i < maxPoints * 2; i += 2) {
                float y0 = warpedMesh[i + 1] - midY; //改变y点的y坐标
                // Vertices move away from the center row by y0 * bend, weighted by (h - |y0|) / h;
                // for h = 1000 and bend = 0.1, the top row (y0 = -500) moves up 25 and the center
                // row does not move.
                double k = (double) ((h - Math.abs(y0)) / h) * y0 * bend;
                warpedMesh[i + 1] += k;
            }
        } else if (bend < 0) {
            matrix.getValues(matrixValues);
            float midX = ((topRight.x - topLeft.x) / 2) / matrixValues[0];
            float w = bitmap.getWidth();
            for (int i = 0; i < maxPoints * 2; i += 2) {
                float x0 = warpedMesh[i] - midX; //改变x点的x坐标
                // The same push along x, with -bend so a negative value still pushes outward.
                double k = (double) ((w - Math.abs(x0)) / w) * x0 * -bend;
                warpedMesh[i] += k;
            }
        } else {
            System.arraycopy(originalMesh, 0, warpedMesh, 0, originalMesh.length);
        }
        invalidate();
    }

    //水平倾斜
    public final void setHorizontalTilt(float tiltX) {
        this.tiltX = tiltX;
        updateDestPoints(this.tiltX, tiltY);
        // Replaces the fit matrix with one that sends the bitmap corners to the new corners;
        // because the base corners already include the fit, the scale and centering carry over.
        matrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, 4);
        invalidate();
    }

    //垂直倾斜
    public final void setVerticalTilt(float tiltY) {
        this.tiltY = tiltY;
        updateDestPoints(tiltX, this.tiltY);
        matrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, 4);
        invalidate();
    }

    /**
     * Each sign quadrant pushes out two edges and keeps one corner fixed: positive tiltX grows the
     * right edge and negative grows the left, while positive tiltY grows the top and negative
     * grows the bottom. At zero the branches give equal points, so which branch handles 0 makes no
     * difference. For tiltX = 20 and tiltY = 0, top right moves by (+20, -20) and bottom right by
     * (+20, +20), making the right edge 40 pixels taller.
     */
    private void updateDestPoints(float tiltX, float tiltY) {
        if (tiltX >= 0 && tiltY >= 0) {
            dstPoints[0] = topLeft.x - tiltY;
            dstPoints[1] = topLeft.y - tiltY;
            dstPoints[2] = topRight.x + tiltX + tiltY;
            dstPoints[3] = topRight.y - tiltX - tiltY;
            dstPoints[4] = bottomRight.x + tiltX;
            dstPoints[5] = bottomRight.y + tiltX;
            dstPoints[6] = bottomLeft.x;
            dstPoints[7] = bottomLeft.y;
        } else if (tiltX >= 0 && tiltY <= 0) {
            dstPoints[2] = topRight.x + tiltX;
            dstPoints[3] = topRight.y - tiltX;
            dstPoints[4] = bottomRight.x + tiltX - tiltY;
            dstPoints[5] = bottomRight.y + tiltX - tiltY;
            dstPoints[6] = bottomLeft.x + tiltY;
            dstPoints[7] = bottomLeft.y - tiltY;
            dstPoints[0] = topLeft.x;
            dstPoints[1] = topLeft.y;
        } else if (tiltX <= 0 && tiltY >= 0) {
            dstPoints[0] = topLeft.x + tiltX - tiltY;
            dstPoints[1] = topLeft.y + tiltX - tiltY;
            dstPoints[6] = bottomLeft.x + tiltX;
            dstPoints[7] = bottomLeft.y - tiltX;
            dstPoints[2] = topRight.x + tiltY;
            dstPoints[3] = topRight.y - tiltY;
            dstPoints[4] = bottomRight.x;
            dstPoints[5] = bottomRight.y;
        } else if (tiltX <= 0 && tiltY <= 0) {
            dstPoints[0] = topLeft.x + tiltX;
            dstPoints[1] = topLeft.y + tiltX;
            dstPoints[6] = bottomLeft.x + tiltX + tiltY;
            dstPoints[7] = bottomLeft.y - tiltX - tiltY;
            dstPoints[4] = bottomRight.x - tiltY;
            dstPoints[5] = bottomRight.y - tiltY;
            dstPoints[2] = topRight.x;
            dstPoints[3] = topRight.y;
        }
    }

}
