/*
 * Draws a posture outline bitmap centered in the view, scaled by a factor chosen from the camera
 * preview's aspect ratio. setImgId decodes a drawable resource and keeps its id, so mirrorPic can
 * later decode the same resource again, either plain or flipped horizontally. setRatio picks the
 * scale. Each setter calls invalidate, and onDraw rebuilds the matrix from the current view size
 * on every pass. A bitmap must be set before the first draw, because onDraw reads its width and
 * height.
 */
package com.bramerel.posture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class PostureChangeImg extends View {
    private Bitmap showPic;
    private String TAG = "CHECK PREVIEW RATIO";
    private Paint paint;
    private Matrix matrix = new Matrix();
    private float ratio; //预览宽高比
    private int width;
    private int height;
    /**
     * Holds the value last passed to mirrorPic; it starts at 1, and a positive value means the
     * bitmap is not flipped.
     */
    private int mirror = 1;
    private int imgId;

    public PostureChangeImg(Context context) {
        super(context);
        paint = new Paint();
    }

    public PostureChangeImg(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    public PostureChangeImg(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getWidth();
        height = getHeight();

        paint.setDither(true);
        paint.setFilterBitmap(true);

        // Clears the previous frame's transform so scale and translate don't pile up across draws.
        matrix.reset();

        // Only an exact 16:9 ratio gets the 1.62 scale; any other value, including 0 before
        // setRatio runs, gets 1.35. The translation then centers the scaled bitmap. Example: a
        // view 1080 wide with a bitmap 500 wide gives 810 px at 1.62, so the left edge is 540 -
        // 405 = 135.
        if (ratio == 16.0f / 9.0f) {
            matrix.postScale(1.62f, 1.62f);
            matrix.postTranslate(width * 0.5f - showPic.getWidth() * 1.62f * 0.5f, height * 0.5f - showPic.getHeight() * 1.62f * 0.5f);
        } else {
            matrix.postScale(1.35f, 1.35f);
            matrix.postTranslate(width * 0.5f - showPic.getWidth() * 1.35f * 0.5f, height * 0.5f - showPic.getHeight() * 1.35f * 0.5f);
        }

        canvas.concat(matrix);
        canvas.drawBitmap(showPic, 0, 0, paint);
    }

    public void setImgId(int id) {
        imgId = id;
        showPic = BitmapFactory.decodeResource(getContext().getResources(), imgId);
        invalidate();
    }

    public void setRatio(float foo) {
        ratio = foo;
        invalidate();
    }

    /**
     * A positive i reloads the unflipped resource, and zero or a negative i flips a freshly
     * decoded copy. Both branches start from the resource, so repeated calls never flip an already
     * flipped bitmap back.
     */
    public void mirrorPic(int i) {
        if (i > 0) {
            showPic = BitmapFactory.decodeResource(getContext().getResources(), imgId);
        } else {
            //图片左右翻转
            Matrix m = new Matrix();
            m.setScale(-1, 1);   //镜像水平翻转
            Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), imgId);
            showPic = Bitmap.createBitmap(bmp2, 0, 0, bmp2.getWidth(), bmp2.getHeight(), m, true);
        }
        mirror = i;
        invalidate();
    }

    public int getMirror() {
        return mirror;
    }
}
