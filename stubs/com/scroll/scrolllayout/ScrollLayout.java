package com.scroll.scrolllayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scroll.scrolllayout.content.ContentListView;

/**
 * Stand-in for the pull-up ScrollLayout library (no registry serves it): a panel whose content
 * slides up from the bottom. Offsets are the height of the content that shows: maxOffset when
 * open, exitOffset when exited; minOffset is the gap left above it at the top. A vertical finger
 * drag moves it, unless its list can still scroll that way, and on release it goes on down to its
 * exit offset or up to open. Only the members this project calls, under the names it calls them.
 */
public class ScrollLayout extends FrameLayout {

    public enum Status { EXIT, OPENED }

    /** Told when the panel starts to open and where a move ends. */
    public interface OnScrollChangedListener {
        void onOpening();

        void onScrollFinished(Status status);
    }

    private int minOffset, maxOffset, exitOffset;
    private boolean supportExit = true;
    private OnScrollChangedListener listener;
    private Status status = Status.OPENED;
    private final int touchSlop;
    private float downX, downY, startTranslation;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onTouchEvent(event);
            return false;
        }
        float dy = event.getRawY() - downY;
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(dy) > touchSlop
                && Math.abs(dy) > Math.abs(event.getRawX() - downX) && !listScrolls(this, dy > 0 ? -1 : 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dy = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startTranslation = getTranslationY();
                break;
            case MotionEvent.ACTION_MOVE:
                float lowest = translationShowing(supportExit ? exitOffset : maxOffset);
                setTranslationY(Math.max(translationShowing(maxOffset), Math.min(lowest, startTranslation + dy)));
                break;
            case MotionEvent.ACTION_UP:
                if (dy > touchSlop && supportExit) {
                    scrollToExit();
                } else if (dy < -touchSlop) {
                    setToOpen();
                } else {
                    setTranslationY(startTranslation);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setTranslationY(startTranslation);
                break;
        }
        return true;
    }

    /** Whether a shown list inside view can still scroll in direction (-1 up, 1 down). */
    private static boolean listScrolls(View view, int direction) {
        if (view instanceof ContentListView) {
            return view.getVisibility() == VISIBLE && view.canScrollVertically(direction);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (listScrolls(((ViewGroup) view).getChildAt(i), direction)) {
                return true;
            }
        }
        return false;
    }

    /** The translation at which shown pixels of the panel show (at most the height less minOffset). */
    private float translationShowing(int shown) {
        return Math.max(0, getHeight() - Math.min(shown, getHeight() - minOffset));
    }

    public void setMinOffset(int minOffset) {
        this.minOffset = minOffset;
    }

    public void setMaxOffset(int maxOffset) {
        this.maxOffset = maxOffset;
    }

    public void setExitOffset(int exitOffset) {
        this.exitOffset = exitOffset;
    }

    public void setIsSupportExit(boolean supportExit) {
        this.supportExit = supportExit;
    }

    /** The panel moves up and down only. */
    public void setAllowHorizontalScroll(boolean allow) {
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    public Status getStatus() {
        return status;
    }

    /** Slides the panel open, showing maxOffset of it (at most the height less minOffset). */
    public void setToOpen() {
        if (listener != null) {
            listener.onOpening();
        }
        moveTo(Status.OPENED, maxOffset);
    }

    /** Slides the panel down to its exit position, where exitOffset of it shows. */
    public void scrollToExit() {
        if (supportExit) {
            moveTo(Status.EXIT, exitOffset);
        }
    }

    private void moveTo(final Status target, final int shown) {
        status = target;
        post(new Runnable() {
            @Override
            public void run() {
                setTranslationY(translationShowing(shown));
            }
        });
        if (listener != null) {
            listener.onScrollFinished(target);
        }
    }
}
