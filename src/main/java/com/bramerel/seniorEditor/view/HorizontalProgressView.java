/*
 * Draws a dark grey track and a blue fill whose width is progress percent of the view's width.
 * loopForward animates the "progress" property through ObjectAnimator, which finds setProgress by
 * name, so every frame stores the value and redraws. pauseLoopForward cancels the running animator
 * and drops it, leaving progress wherever it stopped.
 */
package com.bramerel.seniorEditor.view;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The repair brush's progress bar, 0 to 100: it runs towards endProgress over progressDuration
 * milliseconds.
 */
public class HorizontalProgressView extends View {
    public ObjectAnimator progressAnimator;
    public float endProgress = 100f;
    public TimeInterpolator interpolator = new LinearInterpolator();
    public int progressDuration = 1000;
    private float progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEndProgress(float endProgress) {
        this.endProgress = endProgress;
    }

    public void setProgressDuration(int progressDuration) {
        this.progressDuration = progressDuration;
    }

    /**
     * ObjectAnimator calls this setter by name for the "progress" property, so renaming it stops
     * the animation.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /** Runs from the current progress to endProgress. */
    public void loopForward() {
        // Cancelling the previous animator first keeps two animators from writing progress at
        // once.
        pauseLoopForward();
        // Starting from the current value lets a paused run resume where it stopped. The duration
        // stays the same however much is left, so a shorter remaining distance moves more slowly.
        progressAnimator = ObjectAnimator.ofFloat(this, "progress", progress, endProgress);
        progressAnimator.setInterpolator(interpolator);
        progressAnimator.setDuration(progressDuration);
        progressAnimator.start();
    }

    public void pauseLoopForward() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(0xFF1E88E5);
        // For example, a view 400 px wide at progress 25 gets a fill 100 px wide.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
