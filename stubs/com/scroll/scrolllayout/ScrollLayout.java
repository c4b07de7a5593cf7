package com.scroll.scrolllayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the pull-up ScrollLayout library (no registry serves it): a panel whose content
 * slides up from the bottom. Offsets are the height of the content that shows: maxOffset when
 * open, exitOffset when exited; minOffset is the gap left above it at the top. Only the members
 * this project calls, under the names it calls them.
 */
public class ScrollLayout extends FrameLayout {

    public enum Status { EXIT, OPENED }

    /** Told when the panel starts to open ({@code a()}) and where a move ends ({@code a(Status)}). */
    public interface a {
        void a();

        void a(Status status);
    }

    private int minOffset, maxOffset, exitOffset;
    private boolean supportExit = true;
    private a listener;
    private Status status = Status.OPENED;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    public void setOnScrollChangedListener(a listener) {
        this.listener = listener;
    }

    public Status getStatus() {
        return status;
    }

    /** Slides the panel open, showing maxOffset of it (at most the height less minOffset). */
    public void setToOpen() {
        if (listener != null) {
            listener.a();
        }
        moveTo(Status.OPENED, maxOffset);
    }

    /** Slides the panel down to its exit position, where exitOffset of it shows. */
    public void e() {
        if (supportExit) {
            moveTo(Status.EXIT, exitOffset);
        }
    }

    private void moveTo(final Status target, final int shown) {
        status = target;
        post(new Runnable() {
            @Override
            public void run() {
                int visible = Math.min(shown, getHeight() - minOffset);
                setTranslationY(Math.max(0, getHeight() - visible));
            }
        });
        if (listener != null) {
            listener.a(target);
        }
    }
}
