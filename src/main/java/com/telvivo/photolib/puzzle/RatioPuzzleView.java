/*
 * Measures a PuzzleView normally, then shrinks one dimension so the view fits a width-to-height
 * ratio inside the measured box. A ratio of 0 keeps the measured size.
 */
package com.telvivo.photolib.puzzle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.base.common.check.LogUtil;

public class RatioPuzzleView extends PuzzleView {
	
	private float ratio;

	public RatioPuzzleView(Context context) {
		super(context);
	}

	public RatioPuzzleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RatioPuzzleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		
		// Example: 1080x1920 gives 0.5625, and with a ratio of 1 the width is the basis, so the
		// height becomes 1080. 1080x600 gives 1.8, so the height is the basis and the width
		// becomes 600.
		final float viewRatio = width * 1.0f / height;
		"onMeasure() viewRatio: ".concat(String.valueOf(viewRatio));
		LogUtil.log();
		int measureBasis = (viewRatio <= ratio) ? width : height;
		if (ratio != 0) {
			if (measureBasis == width) {
				width = measureBasis;
				height = Math.round(width * 1.0f / ratio);
			} else {
				height = measureBasis;
				width = Math.round(height * ratio);
			}
		}
		"onMeasure() width: ".concat(String.valueOf(width));
		LogUtil.log();
		"onMeasure() height: ".concat(String.valueOf(height));
		LogUtil.log();
		setMeasuredDimension(width, height);
	}
	
	public void setRatio(float ratio) {
		this.ratio = ratio;
		// The cast requires the parent's layout params to be FrameLayout.LayoutParams.
		// setLayoutParams triggers a new layout pass, so the new ratio is measured.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.gravity = Gravity.CENTER;
		setLayoutParams(params);
		invalidate();
	}
	
	public float getRatio() {
		return ratio;
	}

}
