package image.beauty.com.imagebeauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alexvasilkov.gestures.views.GestureFrameLayout;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.region.FaceData;
import image.beauty.com.imagebeauty.utils.ImageWarp;

import java.util.ArrayList;
import java.util.List;

/**
 * The slim-face view: the photo drawn through a mesh. A drag pushes the mesh from where it starts
 * to where it ends; the automatic slim pushes the sides of the face oval towards its middle.
 */
public class SlimFaceView extends View {
    public BeautyActivity activity;
    public Bitmap sourceBitmap;
    public Bitmap originBitmap;
    public Bitmap meshBitmap;
    public Canvas meshCanvas;
    public float[] verts;
    public List<float[]> vertsHistory = new ArrayList<>();
    public int bitmapWidth;
    public int bitmapHeight;
    public int meshWidth = ImageWarp.gridCols;
    public int meshHeight = ImageWarp.gridRows;
    public PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    /** The pushed circle's radius in view pixels. */
    public int radius = 40;
    private boolean isAuto = true;
    /** While set, the picture is drawn as it was before the slim. */
    public boolean showOriginal;
    private final Matrix imageMatrix = new Matrix();
    private float downX;
    private float downY;
    private GestureFrameLayout gestureView;

    public SlimFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof BeautyActivity) {
            activity = (BeautyActivity) context;
        }
    }

    public void setSlimFaceGestureView(GestureFrameLayout gestureView) {
        this.gestureView = gestureView;
    }

    public void setIsAuto(boolean isAuto) {
        this.isAuto = isAuto;
    }

    public synchronized void setBitmap(Bitmap bitmap) {
        release();
        sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        verts = new float[ImageWarp.meshSize];
        ImageWarp.initMeshPoints(sourceBitmap, verts);
        meshBitmap = render(verts);
        invalidate();
    }

    private Bitmap render(float[] mesh) {
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        meshCanvas = new Canvas(bitmap);
        meshCanvas.setDrawFilter(drawFilter);
        meshCanvas.drawBitmapMesh(sourceBitmap, meshWidth, meshHeight, mesh, 0, null, 0, null);
        return bitmap;
    }

    private Matrix fitImage() {
        imageMatrix.setRectToRect(new RectF(0, 0, bitmapWidth, bitmapHeight), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        return imageMatrix;
    }

    private FaceData toImage(float x, float y) {
        Matrix toImage = new Matrix();
        fitImage().invert(toImage);
        float[] point = {x, y};
        toImage.mapPoints(point);
        return new FaceData(point[0], point[1]);
    }

    /** Pushes the mesh from one view point to another; the mesh before goes on the undo history. */
    public synchronized void push(float fromX, float fromY, float toX, float toY) {
        Matrix toImage = new Matrix();
        fitImage().invert(toImage);
        vertsHistory.add(verts.clone());
        ImageWarp.pushPoints(0, toImage(fromX, fromY), toImage(toX, toY), (int) toImage.mapRadius(radius), verts);
        publish(render(verts));
    }

    /**
     * Pushes the cheeks, the sides of the face oval (points 0-35 from the top, clockwise) from
     * its middle row down to the chin, a fifth of the way to the oval's middle, on a worker
     * thread; the result comes back through bitmapHandler. Each push is worked out on the mesh
     * as it was, and a vertex takes the largest of them, so they don't add up; a push reaches
     * neither half way to the middle nor the picture's edges.
     */
    public void autoSlim(final ArrayList<FaceData> faces) {
        if (!isAuto || faces == null || faces.size() < 36) {
            return;
        }
        vertsHistory.add(verts.clone());
        final float[] start = verts.clone();
        float centerX = 0;
        float centerY = 0;
        for (int i = 0; i < 36; i++) {
            centerX += faces.get(i).a / 36;
            centerY += faces.get(i).b / 36;
        }
        final int imageRadius = (int) Math.abs(toImage(radius, 0).a - toImage(0, 0).a);
        final FaceData middle = toImage(centerX, centerY);
        final List<float[]> pushes = new ArrayList<>();
        for (int i = 0; i < 36; i++) {
            if (faces.get(i).b >= centerY && (i < 14 || i > 22)) {
                FaceData from = toImage(faces.get(i).a, faces.get(i).b);
                float edge = Math.min(Math.min(from.a, bitmapWidth - from.a), bitmapHeight - from.b);
                float reach = Math.min(Math.min(imageRadius, edge), Math.abs(middle.a - from.a) / 2);
                pushes.add(new float[]{from.a, from.b, from.a + (middle.a - from.a) / 5, reach});
            }
        }
        final float[] mesh = verts;
        new Thread(() -> {
            Bitmap bitmap;
            synchronized (SlimFaceView.this) {
                if (verts != mesh || sourceBitmap == null) {
                    return;
                }
                for (float[] push : pushes) {
                    float[] moved = start.clone();
                    ImageWarp.pushPoints(0, new FaceData(push[0], push[1]), new FaceData(push[2], push[1]), (int) push[3], moved);
                    for (int v = 0; v < moved.length; v++) {
                        if (Math.abs(moved[v] - start[v]) > Math.abs(verts[v] - start[v])) {
                            verts[v] = moved[v];
                        }
                    }
                }
                bitmap = render(verts);
            }
            if (activity != null && activity.bitmapHandler != null) {
                activity.bitmapHandler.sendMessage(Message.obtain(activity.bitmapHandler, 1, bitmap));
            }
        }).start();
    }

    private void publish(Bitmap bitmap) {
        if (meshBitmap != null) {
            meshBitmap.recycle();
        }
        meshBitmap = bitmap;
        if (activity != null) {
            activity.leftIcon.setImageResource(R.drawable.undo_click);
            activity.leftIcon.setEnabled(true);
            activity.secondaryIcon.setVisibility(View.VISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap shown = showOriginal ? sourceBitmap : meshBitmap;
        if (shown != null && !shown.isRecycled()) {
            canvas.drawBitmap(shown, fitImage(), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (meshBitmap == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            push(downX, downY, event.getX(), event.getY());
        }
        return true;
    }

    public Bitmap getSaveBitmap() {
        return meshBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Drops the mesh, its picture and its history. */
    public synchronized void release() {
        vertsHistory.clear();
        if (meshBitmap != null) {
            meshBitmap.recycle();
            meshBitmap = null;
        }
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
    }
}
