/*
 * Frame layout that shrinks itself to the largest box of a given width-to-height ratio fitting
 * inside the size its parent allows, and measures every child to exactly that box. A ratio of 0
 * keeps the size the superclass measured. When fillPending is set and the host context is a
 * PuzzleActivity, the next layout pass sends a background-fill broadcast carrying the activity's
 * bgFillPosition and bgFilePath, then clears the flag.
 */
package com.telvivo.photolib.collage;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.check.LogUtil;

public class RatioFrameLayout
        extends FrameLayout {
    /**
     * Width divided by height; the default 0 leaves the measured size unchanged.
     */
    private float ratio;
    /**
     * Set from outside to request one background-fill broadcast; onLayout clears it after sending.
     */
    public boolean fillPending = false;
    public RatioFrameLayout(@NonNull Context context) {
        super(context);
    }

    public RatioFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = getMeasuredWidth();
        int maxHeight = getMeasuredHeight();
        int calculateWidth = 0;
        int calculateHeight = 0;

        // A zero measured height gives Infinity, or NaN when both sides are zero; either way the
        // comparison below takes the else branch.
        float viewRatio = maxWidth * 1.0f / maxHeight;
        "onMeasure() viewRatio: ".concat(String.valueOf(viewRatio));
        LogUtil.log();

        // viewRatio <= ratio means the available space is narrower than the target shape, so the
        // width is the limiting side.
        if (viewRatio <= ratio) {
            calculateWidth = maxWidth;
            // These values are not read below; both sides are set equal just to note which
            // dimension is kept.
            calculateHeight = calculateWidth;
        } else {
            calculateHeight = maxHeight;
            calculateWidth = calculateHeight;
        }

        int width;
        int height;

        // Example: 1080x1920 with ratio 1 gives viewRatio 0.5625, so width 1080 and height 1080;
        // 1080x500 with ratio 1 gives viewRatio 2.16, so height 500 and width round(500 * 1) =
        // 500.
        if (ratio != 0) {
            if (viewRatio <= ratio) {
                width = calculateWidth;
                height = Math.round(width * 1.0f / ratio);
            } else {
                width = Math.round(maxHeight * ratio);
                height = maxHeight;
            }
        } else {
            width = maxWidth;
            height = maxHeight;
        }
        "onMeasure() width: ".concat(String.valueOf(width));
        LogUtil.log();
        "onMeasure() height: ".concat(String.valueOf(height));
        LogUtil.log();

        // The result can be smaller than the space offered; setRatio's centre gravity places it in
        // the middle of a FrameLayout parent.
        setMeasuredDimension(width, height);

        int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View childView = getChildAt(i);
                // EXACTLY specs override the children's own layout params, so every child fills
                // the ratio box.
                childView.measure(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // The instanceof test also rules out a null context.
            if (this.fillPending && this.getContext() != null && this.getContext() instanceof PuzzleActivity) {
                PuzzleActivity editor = (PuzzleActivity) this.getContext();
                Intent intent = new Intent("receiver_background_set_fill");
                intent.putExtra("position", editor.bgFillPosition);
                intent.putExtra("filePath", editor.bgFilePath);
                LocalBroadcastManager.getInstance(editor).sendBroadcast(intent);
                // Clearing after the send keeps later layout passes from repeating the broadcast.
                this.fillPending = false;
            }

    }

    //Getter&Setter

    public void setRatio(float ratio) {
        // The cast below needs FrameLayout.LayoutParams already attached; a null or other params
        // type throws.
        this.ratio = ratio;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        // setLayoutParams requests a new layout, which makes onMeasure apply the new ratio.
        setLayoutParams(layoutParams);
        invalidate();
    }

    public float getRatio() {
        return ratio;
    }

}
