package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.telvivo.photolib.R;

/**
 * One sticker of the collage: bitmap drawn by matrix into dstRect; when selected, helpBox frames
 * it with the delete handle at the top left and the rotate/scale handle (toolBitmap) at the
 * bottom right. The touch rects are those handles; rotation is the angle the sticker is turned.
 */
public class StickerPiece {
    private static final float HELP_PADDING = 12F;
    public static Bitmap toolBitmap;
    private static Bitmap deleteBitmap;

    public Bitmap bitmap;
    public Rect srcRect, toolSrcRect;
    public RectF dstRect, helpBox, leftTopRect, rightBottomRect, leftTopTouchRect, rightBottomTouchRect;
    public Matrix matrix;
    public float initWidth, rotation;
    public boolean selected;
    private final Paint helpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerPiece(Context context) {
        if (toolBitmap == null) {
            toolBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.collage_sticker_rotate);
            deleteBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_delete_white);
        }
        helpPaint.setStyle(Paint.Style.STROKE);
        helpPaint.setColor(Color.WHITE);
        helpPaint.setStrokeWidth(3F);
    }

    /** The frame follows the sticker with a little padding. */
    public void updateHelpBox() {
        helpBox.set(dstRect);
        helpBox.inset(-HELP_PADDING, -HELP_PADDING);
    }

    /** Moves the sticker and its handles. */
    final void offset(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        for (RectF rect : new RectF[]{dstRect, helpBox, leftTopRect, rightBottomRect, leftTopTouchRect, rightBottomTouchRect}) {
            rect.offset(dx, dy);
        }
    }

    /** Scales and turns the sticker about its centre; the handles follow the new frame. */
    final void scaleAndRotate(float scale, float degrees) {
        float cx = dstRect.centerX();
        float cy = dstRect.centerY();
        if (dstRect.width() * scale < initWidth * 0.15F) {
            scale = 1F;
        }
        matrix.postScale(scale, scale, cx, cy);
        matrix.postRotate(degrees, cx, cy);
        rotation += degrees;
        float halfW = dstRect.width() * scale / 2F;
        float halfH = dstRect.height() * scale / 2F;
        dstRect.set(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
        updateHelpBox();
        float h = leftTopRect.width() / 2F;
        leftTopRect.set(helpBox.left - h, helpBox.top - h, helpBox.left + h, helpBox.top + h);
        rightBottomRect.set(helpBox.right - h, helpBox.bottom - h, helpBox.right + h, helpBox.bottom + h);
        leftTopTouchRect.set(leftTopRect);
        rightBottomTouchRect.set(rightBottomRect);
    }

    final void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        if (selected) {
            canvas.save();
            canvas.rotate(rotation, helpBox.centerX(), helpBox.centerY());
            canvas.drawRect(helpBox, helpPaint);
            if (deleteBitmap != null) {
                canvas.drawBitmap(deleteBitmap, null, leftTopRect, null);
            }
            canvas.drawBitmap(toolBitmap, toolSrcRect, rightBottomRect, null);
            canvas.restore();
        }
    }

    /** The point turned back by the sticker's rotation, for hit tests against the unturned rects. */
    final float[] unrotate(float x, float y) {
        float[] point = {x, y};
        Matrix m = new Matrix();
        m.postRotate(-rotation, helpBox.centerX(), helpBox.centerY());
        m.mapPoints(point);
        return point;
    }
}
