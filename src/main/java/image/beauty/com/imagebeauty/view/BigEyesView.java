/*
 * Shows a photo fitted to the view and enlarges it round each tapped point, keeping every earlier
 * picture for undo. setBitmap takes a private copy, so the view owns that bitmap and its history
 * and recycles both in release. enlargeAt maps the view point and radius into photo pixels, pushes
 * the current bitmap onto the history, replaces it with the result of ImageWarp.pinch and turns on
 * the activity's undo controls.
 */
package image.beauty.com.imagebeauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alexvasilkov.gestures.views.GestureFrameLayout;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.utils.ImageWarp;

import java.util.ArrayList;
import java.util.List;

/** The big-eyes view: each tap, or each eye found, enlarges the photo round that point. */
public class BigEyesView extends View {
    public BeautyActivity activity;
    public List<Bitmap> history = new ArrayList<>();
    public Bitmap currentBitmap;
    /** The enlarged circle's radius in view pixels. */
    public int radius = 40;
    private final Matrix imageMatrix = new Matrix();
    private GestureFrameLayout gestureView;

    public BigEyesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof BeautyActivity) {
            activity = (BeautyActivity) context;
        }
    }

    public void setBigEyesGestureView(GestureFrameLayout gestureView) {
        this.gestureView = gestureView;
    }

    public void setBitmap(Bitmap bitmap) {
        release();
        // release runs first, so the old picture and its history are recycled before the new copy
        // takes their place.
        currentBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        invalidate();
    }

    /**
     * CENTER keeps the aspect ratio and centres the photo; recomputed on each call so it follows
     * the view's size.
     */
    private Matrix fitImage() {
        imageMatrix.setRectToRect(new RectF(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        return imageMatrix;
    }

    /** Enlarges round a point of the view; the picture before goes on the undo history. */
    public void enlargeAt(float x, float y) {
        Matrix toImage = new Matrix();
        fitImage().invert(toImage);
        float[] point = {x, y};
        toImage.mapPoints(point);
        history.add(currentBitmap);
        // The radius is scaled into photo pixels: a 2000 px wide photo fitted to a 1000 px wide
        // view has an inverse scale of 2, so radius 40 becomes 80.
        currentBitmap = ImageWarp.pinch(currentBitmap, new Point((int) point[0], (int) point[1]), (int) toImage.mapRadius(radius));
        if (activity != null) {
            activity.leftIcon.setImageResource(R.drawable.undo_click);
            activity.leftIcon.setEnabled(true);
            activity.secondaryIcon.setVisibility(View.VISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            canvas.drawBitmap(currentBitmap, fitImage(), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (currentBitmap == null) {
            // With no picture the event is not consumed, so this view gets nothing more of that
            // gesture.
            return false;
        }
        // Every event is consumed below so that the up arrives; only the up enlarges, so a drag
        // enlarges once, where the finger lifts.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            enlargeAt(event.getX(), event.getY());
        }
        return true;
    }

    public Bitmap getSaveBitmap() {
        // A copy, so what the caller gets stays valid after release recycles the view's own
        // bitmaps.
        return currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Drops the picture and its history. */
    public void release() {
        for (Bitmap bitmap : history) {
            bitmap.recycle();
        }
        history.clear();
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
    }
}
