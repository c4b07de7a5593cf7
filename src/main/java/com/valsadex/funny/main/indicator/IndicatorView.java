/*
 * Shows the camera modes as a row of text labels, colours the selected one yellow and slides the
 * row so that label sits in the middle of the view. The selected index lives in the static
 * IndicatorState, so setModes, select, onLayout and mark all read and write that shared value
 * rather than a field of this view. Changes go through select, which sets the state flags, tells
 * the ModeListener and then calls mark. mark recolours the labels and hands the target offset to
 * the IndicatorScroller.
 */
package com.valsadex.funny.main.indicator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The camera's mode indicator: a row of labels, one per mode, the selected one centred and
 * yellow. Tapping another label or selectNext/selectPrevious selects a mode; tapping the selected
 * one reports a tap.
 */
public class IndicatorView extends FrameLayout implements View.OnClickListener {

    /**
     * onIndicatorSelected comes from select on every change, whether from a tap on another label
     * or from selectNext/selectPrevious; onIndicatorTap comes only from a tap on the label already
     * selected, and the selection stays as it is then.
     */
    public interface ModeListener {
        void onIndicatorSelected(int index);

        void onIndicatorTap(int index);
    }

    private final LinearLayout row;
    /**
     * setScrollListener writes its listener straight into this scroller; onLayout reads the
     * scroller's scrolling flag.
     */
    private final IndicatorScroller scroller = new IndicatorScroller();
    private ModeListener modeListener;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Rebuilds every label, each tagged with its index for onClick. The index is stored without
     * select, so no listener hears of the initial mode, and mark(false) jumps rather than slides;
     * before the first layout all widths are zero, so onLayout does the real centring.
     */
    public void setModes(String[] labels, int selected) {
        row.removeAllViews();
        for (int i = 0; i < labels.length; i++) {
            TextView label = new TextView(getContext());
            label.setText(labels[i]);
            label.setGravity(Gravity.CENTER);
            label.setPadding(24, 0, 24, 0);
            label.setTag(i);
            label.setOnClickListener(this);
            row.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        IndicatorState.selectedIndex = selected;
        mark(false);
    }

    public void setModeListener(ModeListener listener) {
        modeListener = listener;
    }

    public void setScrollListener(IndicatorScroller.ScrollListener listener) {
        scroller.listener = listener;
    }

    public TextView getLabel(int index) {
        return (TextView) row.getChildAt(index);
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        if (index == IndicatorState.selectedIndex) {
            if (modeListener != null) modeListener.onIndicatorTap(index);
        } else {
            select(index, true);
        }
    }

    public void selectNext(boolean animate) {
        // Stops at the ends: on the last label, or with no labels, nothing happens.
        if (IndicatorState.selectedIndex < row.getChildCount() - 1) select(IndicatorState.selectedIndex + 1, animate);
    }

    public void selectPrevious(boolean animate) {
        if (IndicatorState.selectedIndex > 0) select(IndicatorState.selectedIndex - 1, animate);
    }

    /** Centres the selected label again. */
    public void reset() {
        mark(false);
    }

    /**
     * The listener is told before mark runs, so it already sees the new index in IndicatorState
     * while the row is still in its old place.
     */
    void select(int index, boolean animate) {
        IndicatorState.selectedIndex = index;
        IndicatorState.isEnabled = true;
        IndicatorState.isChanging = true;
        if (modeListener != null) modeListener.onIndicatorSelected(index);
        mark(animate);
    }

    /** The labels keep their own widths; the row is wider than the view and slides. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An UNSPECIFIED width lets the row take the sum of its label widths even when that is
        // wider than this view; its height is forced to the view's own.
        row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    /** Once the labels have their widths, the selected one is centred. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View label = row.getChildAt(IndicatorState.selectedIndex);
        // Example: a 1080 px wide view with the selected label at left 300 and width 200 gives 540
        // - 300 - 100 = 140, moving the row 140 px right. Skipped while the scroller is scrolling,
        // so a layout pass does not jump the row out of a slide.
        if (label != null && !scroller.scrolling) row.setTranslationX(getWidth() / 2f - label.getLeft() - label.getWidth() / 2f);
    }

    private void mark(boolean animate) {
        for (int i = 0; i < row.getChildCount(); i++) {
            ((TextView) row.getChildAt(i)).setTextColor(i == IndicatorState.selectedIndex ? Color.YELLOW : Color.WHITE);
        }
        View label = row.getChildAt(IndicatorState.selectedIndex);
        // An index with no label leaves every label white and the row where it is.
        if (label == null) return;
        float centre = label.getLeft() + label.getWidth() / 2f;
        scroller.scrollTo(row, getWidth() / 2f - centre, animate);
    }
}
