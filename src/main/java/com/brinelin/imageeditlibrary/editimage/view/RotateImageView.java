package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The rotate tool's view: draws the image over its place on screen (imageRect), turned by the
 * slider's angle and the quarter turns and grown to fill that place. While the image is being
 * saved it draws the slider's angle alone (the quarter turns are applied to the saved bitmap)
 * and ignores angle changes.
 */
public class RotateImageView extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint();
    private Bitmap bitmap;
    private final RectF imageRect = new RectF();
    private float angle;
    private int quarterTurns;
    private boolean isToSaveBitmap;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
    }

    public void addBit(Bitmap bitmap, RectF imageRect) {
        this.bitmap = bitmap;
        this.imageRect.set(imageRect);
        angle = 0;
        quarterTurns = 0;
        invalidate();
    }

    public void rotateImage(float angle) {
        if (isToSaveBitmap) {
            return;
        }
        this.angle = angle;
        invalidate();
    }

    public void setQuarterTurns(int quarterTurns) {
        this.quarterTurns = quarterTurns;
        invalidate();
    }

    public float getRotateAngle() {
        return angle;
    }

    public void setIsToSaveBitmap(boolean isToSaveBitmap) {
        this.isToSaveBitmap = isToSaveBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        float turn = isToSaveBitmap ? 0 : quarterTurns * 90;
        float width = imageRect.width();
        float height = imageRect.height();
        double radians = Math.toRadians(angle);
        float cos = (float) Math.abs(Math.cos(radians));
        float sin = (float) Math.abs(Math.sin(radians));
        // The turned image must cover its place: the larger of the two axes' needs.
        float grow = Math.max((width * cos + height * sin) / width, (width * sin + height * cos) / height);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), imageRect, Matrix.ScaleToFit.FILL);
        matrix.postScale(grow, grow, imageRect.centerX(), imageRect.centerY());
        matrix.postRotate(angle, imageRect.centerX(), imageRect.centerY());
        if (turn != 0) {
            float fit = turn % 180 != 0 ? Math.min(getWidth() / height, getHeight() / width) / Math.min(getWidth() / width, getHeight() / height) : 1f;
            matrix.postRotate(turn, imageRect.centerX(), imageRect.centerY());
            matrix.postScale(fit, fit, imageRect.centerX(), imageRect.centerY());
        }
        canvas.save();
        if (isToSaveBitmap) {
            canvas.clipRect(imageRect);
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restore();
        if (!isToSaveBitmap && turn == 0) {
            canvas.drawRect(imageRect, framePaint);
        }
    }
}
