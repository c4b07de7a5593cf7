package com.xw.repo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the xw BubbleSeekBar library's seek bar (not served by any registry): only the
 * members this project calls, under the names it calls. A track with a progress part, a thumb,
 * optional section marks and texts, and a bubble showing the value while the thumb is dragged.
 * The range comes from the layout (seekMin, seekMax) or from the fields below, which callers
 * set through {@link #getConfigBuilder()} and then apply with {@link #applyConfig()} and
 * {@link #buildSectionTexts()}.
 */
public class BubbleSeekBar extends View {

    /** Progress listener: onProgressChanged(progress rounded, progress, fromUser). */
    public abstract static class OnProgressChangedListenerAdapter {
        public abstract void onProgressChanged(int progress, float progressFloat, boolean fromUser);
    }

    /** Gives the section texts, by section index. */
    public interface SectionTextSource {
        SparseArray<String> getSectionTexts();
    }

    /** Told the progress when the user lets go of the thumb. */
    public interface OnReleaseListener {
        void onRelease(float progress);
    }

    public float min, max, progress;
    public boolean floatType;                  // texts show the progress with one decimal
    public int trackSize, progressTrackSize, thumbRadius, thumbRadiusOnDragging;
    public int trackColor, progressTrackColor, thumbColor;
    public int sectionCount;
    public boolean showSectionMark, autoAdjustSectionMark, showSectionText; // autoAdjust: snap to a mark on release
    public int sectionTextSize, sectionTextColor;
    public boolean showThumbText;              // show the progress under the thumb when not dragged
    public int thumbTextSize, sectionTextInterval; // label every sectionTextInterval-th section
    public boolean seekBySection;              // a drag moves from section to section
    public int thumbTextColor;
    public boolean alwaysShowBubble, touchToSeek, showBubbleWhileDragging; // touchToSeek: a touch on the track seeks
    public boolean z, A;               // copied by the callers; no use here
    public int B, C, D, E;             // copied by the callers; no use here
    public int bubbleColor, bubbleTextSize, bubbleTextColor;
    public OnProgressChangedListenerAdapter onProgressChangedListener;
    public SectionTextSource sectionTextSource; // read by buildSectionTexts()
    public OnReleaseListener releaseListener; // told the progress when the thumb is let go

    private SparseArray<String> sectionTexts = new SparseArray<>();
    private boolean dragging;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.BubbleSeekBar);
        min = arr.getFloat(R.styleable.BubbleSeekBar_seekMin, 0);
        max = arr.getFloat(R.styleable.BubbleSeekBar_seekMax, 100);
        arr.recycle();
        trackSize = progressTrackSize = MiuiUtils.dpToPx(2);
        thumbRadius = MiuiUtils.dpToPx(7);
        thumbRadiusOnDragging = MiuiUtils.dpToPx(10);
        trackColor = sectionTextColor = Color.LTGRAY;
        progressTrackColor = thumbTextColor = bubbleColor = 0xFF1E88E5;
        thumbColor = 0xFF0D47A1;
        bubbleTextColor = Color.WHITE;
        sectionCount = 10;
        sectionTextInterval = 1;
        showBubbleWhileDragging = true;
        sectionTextSize = thumbTextSize = MiuiUtils.spToPx(12);
        bubbleTextSize = MiuiUtils.spToPx(14);
        applyConfig();
        buildSectionTexts();
    }

    public BubbleConfigBuilder getConfigBuilder() {
        return new BubbleConfigBuilder(this);
    }

    public void setOnProgressChangedListener(OnProgressChangedListenerAdapter listener) {
        onProgressChangedListener = listener;
    }

    /** Puts the fields in order: progress within the range, at least one section. */
    public void applyConfig() {
        if (max <= min) max = min + 1;
        sectionCount = Math.max(sectionCount, 1);
        sectionTextInterval = Math.max(sectionTextInterval, 1);
        thumbRadiusOnDragging = Math.max(thumbRadiusOnDragging, thumbRadius);
        progress = Math.max(min, Math.min(max, progress));
        invalidate();
    }

    /** Builds the section texts, from sectionTextSource when it is set, else from the section values. */
    public void buildSectionTexts() {
        if (sectionTextSource != null) {
            sectionTexts = sectionTextSource.getSectionTexts();
            return;
        }
        sectionTexts = new SparseArray<>();
        for (int idx = 0; idx <= sectionCount; idx += sectionTextInterval) {
            sectionTexts.put(idx, format(sectionValue(idx)));
        }
    }

    public int getProgress() {
        return Math.round(progress);
    }

    public float getProgressFloat() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(min, Math.min(max, progress));
        invalidate();
        if (onProgressChangedListener != null) onProgressChangedListener.onProgressChanged(getProgress(), this.progress, false);
    }

    private float sectionValue(int idx) {
        return min + idx * (max - min) / sectionCount;
    }

    private float nearestSection(float value) {
        return sectionValue(Math.round((value - min) * sectionCount / (max - min)));
    }

    private String format(float value) {
        return floatType ? String.valueOf(Math.round(value * 10) / 10f) : String.valueOf(Math.round(value));
    }

    private boolean bubbleShown() {
        return alwaysShowBubble || (showBubbleWhileDragging && dragging);
    }

    private float left() {
        return getPaddingLeft() + thumbRadiusOnDragging;
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbRadiusOnDragging;
    }

    private float trackY() {
        return getPaddingTop() + (alwaysShowBubble || showBubbleWhileDragging ? 2 * bubbleTextSize + thumbRadiusOnDragging : 0) + thumbRadiusOnDragging;
    }

    private float xOf(float value) {
        return left() + (value - min) / (max - min) * (right() - left());
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int textHeight = showSectionText || showThumbText ? Math.max(showSectionText ? sectionTextSize : 0, showThumbText ? thumbTextSize : 0) * 3 / 2 : 0;
        int height = (int) trackY() + thumbRadiusOnDragging + textHeight + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(height, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y0 = trackY();
        float thumbX = xOf(progress);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(trackColor);
        paint.setStrokeWidth(trackSize);
        canvas.drawLine(left(), y0, right(), y0, paint);
        paint.setColor(progressTrackColor);
        paint.setStrokeWidth(progressTrackSize);
        canvas.drawLine(left(), y0, thumbX, y0, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int idx = 0; idx <= sectionCount; idx++) {
            float sx = xOf(sectionValue(idx));
            if (showSectionMark) {
                paint.setColor(sx <= thumbX ? progressTrackColor : trackColor);
                canvas.drawCircle(sx, y0, Math.max(trackSize, progressTrackSize), paint);
            }
            String text = sectionTexts.get(idx);
            if (showSectionText && text != null) {
                paint.setColor(sectionTextColor);
                paint.setTextSize(sectionTextSize);
                canvas.drawText(text, sx, y0 + thumbRadiusOnDragging + sectionTextSize, paint);
            }
        }
        paint.setColor(thumbColor);
        canvas.drawCircle(thumbX, y0, dragging ? thumbRadiusOnDragging : thumbRadius, paint);
        if (showThumbText && !dragging) {
            paint.setColor(thumbTextColor);
            paint.setTextSize(thumbTextSize);
            canvas.drawText(format(progress), thumbX, y0 + thumbRadiusOnDragging + thumbTextSize, paint);
        }
        if (bubbleShown()) {
            float by = y0 - thumbRadiusOnDragging - bubbleTextSize;
            paint.setColor(bubbleColor);
            canvas.drawCircle(thumbX, by, bubbleTextSize, paint);
            paint.setColor(bubbleTextColor);
            paint.setTextSize(bubbleTextSize);
            canvas.drawText(format(progress), thumbX, by + bubbleTextSize / 3f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!touchToSeek && Math.abs(event.getX() - xOf(progress)) > thumbRadiusOnDragging * 2) return false;
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (touchToSeek) moveTo(event.getX());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) moveTo(event.getX());
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return false;
                dragging = false;
                if (autoAdjustSectionMark) userProgress(nearestSection(progress));
                invalidate();
                if (releaseListener != null) releaseListener.onRelease(progress);
                return true;
            default:
                return dragging;
        }
    }

    private void moveTo(float touchX) {
        float fraction = Math.max(0, Math.min(1, (touchX - left()) / (right() - left())));
        float value = min + fraction * (max - min);
        userProgress(seekBySection ? nearestSection(value) : value);
    }

    private void userProgress(float value) {
        if (value == progress) return;
        progress = value;
        invalidate();
        if (onProgressChangedListener != null) onProgressChangedListener.onProgressChanged(getProgress(), progress, true);
    }
}
