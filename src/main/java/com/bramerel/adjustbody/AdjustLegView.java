package com.bramerel.adjustbody;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The longer-leg overlay: a band across the picture (area, view coordinates) whose middle row the
 * stretch grows from. It starts over the lower part of the view; dragging moves the nearer of its
 * two lines. Moving it makes the current mesh the new base and sets the bar back to 0.
 */
public class AdjustLegView extends View {
    public Rect area = new Rect();
    private PhotoSurfaceView photoView;
    private SeekBarController seekBarController;
    private final Paint paint = new Paint();
    private boolean movingTop;

    public AdjustLegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3);
    }

    public void setmPhotoSurfaceView(PhotoSurfaceView photoView) {
        this.photoView = photoView;
    }

    public void setSeekBarController(SeekBarController seekBarController) {
        this.seekBarController = seekBarController;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        area.set(0, h * 11 / 20, w, h * 3 / 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0x40FFFFFF);
        canvas.drawRect(area, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(area.left, area.top, area.right, area.top, paint);
        canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                movingTop = Math.abs(y - area.top) < Math.abs(y - area.bottom);
                break;
            case MotionEvent.ACTION_MOVE:
                if (movingTop) {
                    area.top = Math.max(0, Math.min(y, area.bottom - 1));
                } else {
                    area.bottom = Math.min(getHeight(), Math.max(y, area.top + 1));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                photoView.syncMeshes();
                photoView.isWarping = true;
                if (seekBarController != null) {
                    seekBarController.changeProgess(0);
                }
                break;
        }
        return true;
    }
}
