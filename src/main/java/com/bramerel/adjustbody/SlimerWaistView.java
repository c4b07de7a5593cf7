package com.bramerel.adjustbody;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The slim-waist overlay: a circle over the waist, dragged into place, whose left and right ends
 * are the waist's sides. Two lines show where the sides go at the bar's percent. Moving the
 * circle makes the current mesh the new base and sets the bar back to 0.
 */
public class SlimerWaistView extends View {
    public float centerX, centerY;
    float radius;
    public int percent;
    public PointF leftPoint = new PointF();
    public PointF rightPoint = new PointF();
    PhotoSurfaceView photoView;
    private SeekBarController seekBarController;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;

    public SlimerWaistView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    public void setmPhotoSurfaceView(PhotoSurfaceView photoView) {
        this.photoView = photoView;
    }

    public void setSeekBarController(SeekBarController seekBarController) {
        this.seekBarController = seekBarController;
    }

    public void setBasePosition(float centerX, float centerY, float radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        updateLinePosition();
    }

    public float getRadius() {
        return radius;
    }

    public Point getCentrePoint() {
        return new Point((int) centerX, (int) centerY);
    }

    /** The sides are the circle's left and right ends; the lines drawn move in with percent. */
    public void updateLinePosition() {
        leftPoint.set(centerX - radius, centerY);
        rightPoint.set(centerX + radius, centerY);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, paint);
        // The sides move in by radius × strength / 2, strength being percent × 0.008.
        float shift = radius * percent * 0.004f;
        canvas.drawLine(leftPoint.x + shift, centerY - radius, leftPoint.x + shift, centerY + radius, paint);
        canvas.drawLine(rightPoint.x - shift, centerY - radius, rightPoint.x - shift, centerY + radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (Math.hypot(x - centerX, y - centerY) > radius) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                centerX += x - lastX;
                centerY += y - lastY;
                updateLinePosition();
                break;
            case MotionEvent.ACTION_UP:
                photoView.syncMeshes();
                photoView.isWarping = true;
                percent = 0;
                invalidate();
                if (seekBarController != null) {
                    seekBarController.changeProgess(0);
                }
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
