/*
 * A custom View that shows the camera preview and turns touches into session callbacks. setSession
 * registers the view as the renderer's frame listener, so each frame calls run, which schedules a
 * redraw. onDraw then scales the latest bitmap to cover the view, centred and cropped. Size
 * changes go back into the session for tap-to-focus mapping, and a GestureDetector reports taps,
 * one horizontal scroll or fling per gesture, and vertical swipes.
 */
package com.valsadex.funny.main.glessential;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * The camera preview: draws the renderer's latest frame to fill the view and turns touches into
 * the session's gestures (swipes up/down, scrolls and flings left/right, taps).
 */
public class GLRootView extends View implements Runnable {

    public interface OnOffsetListener {
        void onOffsetChanged(int offset);
    }

    private GLRender render;
    private CameraSession session;
    public OnOffsetListener offsetListener;
    private final GestureDetector detector;
    private final Matrix drawMatrix = new Matrix();

    public GLRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new Gestures());
    }

    public void setSession(CameraSession session) {
        this.session = session;
        this.render = session.render;
        // Until this is called, render is null and onDraw draws nothing.
        render.frameListener = this;
    }

    private float ratio;

    /** Height over width of the preview ({@code 4/3}, {@code 16/9}, 1); 0 fills the parent. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height follows width: a width of 1080 with ratio 4/3 gives a height of 1440, whatever
        // the parent allowed.
        if (ratio > 0) setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredWidth() * ratio));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (session != null) {
            session.viewWidth = w;
            session.viewHeight = h;
        }
    }

    /** Forgets a gesture in progress. */
    public void reset() {
        // A synthetic ACTION_CANCEL makes the detector drop its pending down event, so a
        // half-finished gesture is not completed later.
        detector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
    }

    /** A new frame arrived. */
    @Override
    public void run() {
        // Uses postInvalidate because the frame listener may be called off the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap frame = render == null ? null : render.getFrame();
        if (frame == null) return;
        // Takes the larger scale so the frame covers the view, then centres it. For example, a
        // 640x480 frame in a 1080x1440 view scales by 3 to 1920x1440 and shifts −420 px
        // horizontally.
        float scale = Math.max(getWidth() / (float) frame.getWidth(), getHeight() / (float) frame.getHeight());
        drawMatrix.setScale(scale, scale);
        drawMatrix.postTranslate((getWidth() - frame.getWidth() * scale) / 2f, (getHeight() - frame.getHeight() * scale) / 2f);
        canvas.drawBitmap(frame, drawMatrix, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }

    private final class Gestures extends GestureDetector.SimpleOnGestureListener {
        /**
         * Set once a scroll or fling is reported, so each gesture sends at most one; cleared on
         * every new down.
         */
        private boolean scrolled;

        @Override
        public boolean onDown(MotionEvent e) {
            scrolled = false;
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (session != null && session.touchListener != null) session.touchListener.onTouch(e);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            if (scrolled || session == null || session.glEventListener == null || e1 == null) return false;
            float mx = e2.getX() - e1.getX(), my = e2.getY() - e1.getY();
            // Reports a scroll only once the drag exceeds a quarter of the view width and is more
            // horizontal than vertical; dragging left means next.
            if (Math.abs(mx) > getWidth() / 4f && Math.abs(mx) > Math.abs(my)) {
                scrolled = true;
                if (mx < 0) session.glEventListener.onScrollToNext();
                else session.glEventListener.onScrollToPrevious();
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            if (scrolled || session == null || session.glEventListener == null) return false;
            scrolled = true;
            // The horizontal direction wins when its velocity is larger. Otherwise a negative vy
            // is a swipe up, and a swipe down also notifies the touch listener.
            if (Math.abs(vx) > Math.abs(vy)) {
                if (vx < 0) session.glEventListener.onFlingToNext();
                else session.glEventListener.onFlingToPrevious();
            } else if (vy < 0) {
                session.glEventListener.onSwipeUp();
            } else {
                session.glEventListener.onSwipeDown();
                if (session.touchListener != null) session.touchListener.onSlideDown();
            }
            return true;
        }
    }
}
