package com.example.blendexposure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.alexvasilkov.gestures.views.interfaces.GestureView;

/**
 * The mask editor of the double exposure: the background (setBmpText) with the placed foreground
 * (setBmpSRC) over it. A finger erases the foreground, or in repair mode paints it back from the
 * copy taken when it was handed in; invertMask swaps the erased and the kept parts. The foreground
 * bitmap is edited in place, so the picture that handed it in shows the edit. Two fingers belong
 * to the gesture view around this one (zoom); the brush keeps its size on the screen.
 */
public class MyBitmapView extends View {

    private Bitmap bmpText, bmpSrc, original;
    private boolean isHasMixed, erase = true;
    private GestureView gestureView;
    private final Path path = new Path();
    private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix viewMatrix = new Matrix();
    private final Matrix toBitmap = new Matrix();

    public MyBitmapView(Context context) {
        super(context);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setGestureView(GestureView gestureView) {
        this.gestureView = gestureView;
    }

    /** The background shown under the foreground. */
    public void setBmpText(Bitmap bitmap) {
        bmpText = bitmap;
        invalidate();
    }

    /** The foreground to edit; a new one is copied first, for repair and invert. */
    public void setBmpSRC(Bitmap bitmap) {
        if (bitmap != bmpSrc) {
            bmpSrc = bitmap;
            original = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        invalidate();
    }

    public void setmBitmap(Bitmap bitmap) {
        setBmpSRC(bitmap);
    }

    /** With a blend mode on, the edited bitmap is the whole picture, background included. */
    public void setIsHasMixed(boolean isHasMixed) {
        this.isHasMixed = isHasMixed;
        invalidate();
    }

    /** Erase mode, or else repair mode. */
    public void setEraseMode(boolean erase) {
        this.erase = erase;
    }

    public void invertMask() {
        if (bmpSrc == null) {
            return;
        }
        Bitmap inverted = original.copy(Bitmap.Config.ARGB_8888, true);
        Paint cut = new Paint();
        cut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        new Canvas(inverted).drawBitmap(bmpSrc, 0, 0, cut);
        Canvas canvas = new Canvas(bmpSrc);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(inverted, 0, 0, null);
        invalidate();
    }

    private float fit() {
        float scale = Math.min(getWidth() / (float) bmpSrc.getWidth(), getHeight() / (float) bmpSrc.getHeight());
        viewMatrix.setScale(scale, scale);
        viewMatrix.postTranslate((getWidth() - bmpSrc.getWidth() * scale) / 2, (getHeight() - bmpSrc.getHeight() * scale) / 2);
        viewMatrix.invert(toBitmap);
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bmpSrc == null) {
            return;
        }
        fit();
        if (bmpText != null && !isHasMixed) {
            Matrix textMatrix = new Matrix();
            textMatrix.setScale(bmpSrc.getWidth() / (float) bmpText.getWidth(), bmpSrc.getHeight() / (float) bmpText.getHeight());
            textMatrix.postConcat(viewMatrix);
            canvas.drawBitmap(bmpText, textMatrix, null);
        }
        canvas.drawBitmap(bmpSrc, viewMatrix, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bmpSrc == null || event.getPointerCount() > 1 || path.isEmpty() && event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            path.reset();
            getParent().requestDisallowInterceptTouchEvent(false);
            return bmpSrc != null;
        }
        float[] point = {event.getX(), event.getY()};
        float zoom = gestureView == null ? 1 : gestureView.getController().getState().getZoom();
        float scale = fit();
        toBitmap.mapPoints(point);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // One finger is a stroke: the gesture view around keeps off it.
            getParent().requestDisallowInterceptTouchEvent(true);
            path.reset();
            path.moveTo(point[0], point[1]);
            // Nothing is drawn yet: a second finger makes the touch a zoom, which erases nothing.
            return true;
        }
        path.lineTo(point[0], point[1]);
        brush.setStrokeWidth(getResources().getDisplayMetrics().density * 30 / zoom / scale);
        if (erase) {
            brush.setShader(null);
            brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            brush.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
        new Canvas(bmpSrc).drawPath(path, brush);
        invalidate();
        return true;
    }
}
