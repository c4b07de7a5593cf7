package com.bramerel.adjustbody;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The tattoo overlay: a frame showing where the chosen tattoo lies over the photo, dragged into
 * place. Each placement draws the tattoo into the photo view's bitmap over the bitmap it had when
 * the tattoo was chosen, so saving keeps it and compare shows the photo without it.
 */
public class AbdominalMusclesView extends View {
    private PhotoSurfaceView photoView;
    private Bitmap tattoo, base;
    private final RectF frame = new RectF();
    private final RectF target = new RectF();
    private final Paint paint = new Paint();
    private float lastX, lastY;

    public AbdominalMusclesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    public void setmPhotoSurfaceView(PhotoSurfaceView photoView) {
        this.photoView = photoView;
    }

    /** Places the tattoo a third of the picture wide at the picture's centre and shows the frame. */
    public void setTattoo(Bitmap tattoo) {
        this.tattoo = tattoo;
        base = photoView.bitmap;
        RectF picture = new RectF(0, 0, base.getWidth(), base.getHeight());
        photoView.matrix.mapRect(picture);
        float width = picture.width() / 3;
        float height = width * tattoo.getHeight() / tattoo.getWidth();
        frame.set(picture.centerX() - width / 2, picture.centerY() - height / 2,
                picture.centerX() + width / 2, picture.centerY() + height / 2);
        place();
        setVisibility(VISIBLE);
    }

    private void place() {
        photoView.inverseMatrix.reset();
        photoView.matrix.invert(photoView.inverseMatrix);
        photoView.inverseMatrix.mapRect(target, frame);
        Bitmap placed = base.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(placed).drawBitmap(tattoo, null, target, null);
        photoView.bitmap = placed;
        photoView.refresh();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(frame, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && (tattoo == null || !frame.contains(x, y))) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            frame.offset(x - lastX, y - lastY);
            place();
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
