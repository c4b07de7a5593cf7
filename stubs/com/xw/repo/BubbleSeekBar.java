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
 * set through {@link #getConfigBuilder()} and then apply with {@link #a()} and {@link #b()}.
 */
public class BubbleSeekBar extends View {

    /** Progress listener: a(progress rounded, progress, fromUser). */
    public abstract static class d {
        public abstract void a(int progress, float progressFloat, boolean fromUser);
    }

    /** Gives the section texts, by section index. */
    public interface b {
        SparseArray<String> a();
    }

    /** Told the progress when the user lets go of the thumb. */
    public interface c {
        void a(float progress);
    }

    public float a_4, b_3, c;          // min, max, progress
    public boolean d;                  // texts show the progress with one decimal
    public int e, f, g, h;             // track, progress track heights; thumb radius, while dragged
    public int i, j, k;                // track, progress track, thumb colours
    public int l;                      // section count
    public boolean m, n, o;            // show section marks; snap to a mark on release; show section texts
    public int p, q;                   // section text size, colour
    public boolean r;                  // show the progress under the thumb when not dragged
    public int s, t;                   // that text's size; label every t-th section
    public boolean u;                  // a drag moves from section to section
    public int v;                      // colour of the text under the thumb
    public boolean w, x, y;            // always show the bubble; a touch on the track seeks; bubble while dragged
    public boolean z, A;               // copied by the callers; no use here
    public int B, C, D, E;             // copied by the callers; no use here
    public int F, G, H;                // bubble colour, text size, text colour
    public d I;
    public b J;                        // read by b() into the section texts
    public c K;                        // told the progress when the thumb is let go

    private SparseArray<String> sectionTexts = new SparseArray<>();
    private boolean dragging;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.BubbleSeekBar);
        a_4 = arr.getFloat(R.styleable.BubbleSeekBar_seekMin, 0);
        b_3 = arr.getFloat(R.styleable.BubbleSeekBar_seekMax, 100);
        arr.recycle();
        e = f = MiuiUtils.dpToPx(2);
        g = MiuiUtils.dpToPx(7);
        h = MiuiUtils.dpToPx(10);
        i = q = Color.LTGRAY;
        j = v = F = 0xFF1E88E5;
        k = 0xFF0D47A1;
        H = Color.WHITE;
        l = 10;
        t = 1;
        y = true;
        p = s = MiuiUtils.spToPx(12);
        G = MiuiUtils.spToPx(14);
        a();
        b();
    }

    public BubbleConfigBuilder getConfigBuilder() {
        return new BubbleConfigBuilder(this);
    }

    public void setOnProgressChangedListener(d listener) {
        I = listener;
    }

    /** Puts the fields in order: progress within the range, at least one section. */
    public void a() {
        if (b_3 <= a_4) b_3 = a_4 + 1;
        l = Math.max(l, 1);
        t = Math.max(t, 1);
        h = Math.max(h, g);
        c = Math.max(a_4, Math.min(b_3, c));
        invalidate();
    }

    /** Builds the section texts, from J when it is set, else from the section values. */
    public void b() {
        if (J != null) {
            sectionTexts = J.a();
            return;
        }
        sectionTexts = new SparseArray<>();
        for (int idx = 0; idx <= l; idx += t) {
            sectionTexts.put(idx, format(sectionValue(idx)));
        }
    }

    public int getProgress() {
        return Math.round(c);
    }

    public float getProgressFloat() {
        return c;
    }

    public void setProgress(float progress) {
        c = Math.max(a_4, Math.min(b_3, progress));
        invalidate();
        if (I != null) I.a(getProgress(), c, false);
    }

    private float sectionValue(int idx) {
        return a_4 + idx * (b_3 - a_4) / l;
    }

    private float nearestSection(float value) {
        return sectionValue(Math.round((value - a_4) * l / (b_3 - a_4)));
    }

    private String format(float value) {
        return d ? String.valueOf(Math.round(value * 10) / 10f) : String.valueOf(Math.round(value));
    }

    private boolean bubbleShown() {
        return w || (y && dragging);
    }

    private float left() {
        return getPaddingLeft() + h;
    }

    private float right() {
        return getWidth() - getPaddingRight() - h;
    }

    private float trackY() {
        return getPaddingTop() + (w || y ? 2 * G + h : 0) + h;
    }

    private float xOf(float value) {
        return left() + (value - a_4) / (b_3 - a_4) * (right() - left());
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int textHeight = o || r ? Math.max(o ? p : 0, r ? s : 0) * 3 / 2 : 0;
        int height = (int) trackY() + h + textHeight + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(height, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y0 = trackY();
        float thumbX = xOf(c);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(i);
        paint.setStrokeWidth(e);
        canvas.drawLine(left(), y0, right(), y0, paint);
        paint.setColor(j);
        paint.setStrokeWidth(f);
        canvas.drawLine(left(), y0, thumbX, y0, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int idx = 0; idx <= l; idx++) {
            float sx = xOf(sectionValue(idx));
            if (m) {
                paint.setColor(sx <= thumbX ? j : i);
                canvas.drawCircle(sx, y0, Math.max(e, f), paint);
            }
            String text = sectionTexts.get(idx);
            if (o && text != null) {
                paint.setColor(q);
                paint.setTextSize(p);
                canvas.drawText(text, sx, y0 + h + p, paint);
            }
        }
        paint.setColor(k);
        canvas.drawCircle(thumbX, y0, dragging ? h : g, paint);
        if (r && !dragging) {
            paint.setColor(v);
            paint.setTextSize(s);
            canvas.drawText(format(c), thumbX, y0 + h + s, paint);
        }
        if (bubbleShown()) {
            float by = y0 - h - G;
            paint.setColor(F);
            canvas.drawCircle(thumbX, by, G, paint);
            paint.setColor(H);
            paint.setTextSize(G);
            canvas.drawText(format(c), thumbX, by + G / 3f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!x && Math.abs(event.getX() - xOf(c)) > h * 2) return false;
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (x) moveTo(event.getX());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) moveTo(event.getX());
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return false;
                dragging = false;
                if (n) userProgress(nearestSection(c));
                invalidate();
                if (K != null) K.a(c);
                return true;
            default:
                return dragging;
        }
    }

    private void moveTo(float touchX) {
        float fraction = Math.max(0, Math.min(1, (touchX - left()) / (right() - left())));
        float value = a_4 + fraction * (b_3 - a_4);
        userProgress(u ? nearestSection(value) : value);
    }

    private void userProgress(float value) {
        if (value == c) return;
        c = value;
        invalidate();
        if (I != null) I.a(getProgress(), c, true);
    }
}
