/*
 * A FrameLayout holding one centred TextView with black text and 12 dp padding. When
 * needDrawBorder is set, dispatchDraw draws a white outline after the children, so it sits over
 * the text. Touches reach the tag through the listener set with setOnTagTouchListener. The font
 * name is only stored here and read back through getTextFont.
 */
package com.brinelin.imageeditlibrary.editimage.view.tag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One speech-bubble tag: a text view whose background is the bubble image. A border is drawn
 * around it while it is selected.
 */
public class Tag extends FrameLayout {
    public TextView textView;
    /** Kept when the tag panel is left; cleared tags are the unsaved ones. */
    public boolean saved;
    private boolean needDrawBorder;
    private String textFont;
    private final Paint borderPaint = new Paint();

    public Tag(Context context) {
        super(context);
        setWillNotDraw(false);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        // 12 dp in pixels: at a density of 2.0, 24 px on each side.
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(Color.WHITE);
    }

    public void setNeedDrawBorder(boolean needDrawBorder) {
        this.needDrawBorder = needDrawBorder;
        invalidate();
    }

    public void setOnTagTouchListener(OnTouchListener listener) {
        setOnTouchListener(listener);
    }

    public String getText() {
        return textView.getText().toString();
    }

    public int getTextColor() {
        return textView.getCurrentTextColor();
    }

    public String getTextFont() {
        return textFont;
    }

    /**
     * Package-private, so only classes in the tag package set the font name.
     */
    void setTextFont(String textFont) {
        this.textFont = textFont;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (needDrawBorder) {
            // Inset by 1 px so the 3 px stroke, centred on the line, falls mostly inside the
            // view's bounds.
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, borderPaint);
        }
    }
}
