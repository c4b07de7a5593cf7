package com.valsadex.funny.main.ui;

import android.widget.RelativeLayout;

import com.valsadex.funny.main.glessential.GLRootView;

/**
 * Keeps the effect strip aligned with the GL root view's offset. Each change sets the strip's left
 * margin to the negated offset and reapplies the layout params. For example, an offset of 120
 * gives leftMargin -120, which shifts the strip left.
 */
final class FunnyCameraActivity$117 implements GLRootView.OnOffsetListener {
	
	final FunnyCameraActivity activity;
	
	FunnyCameraActivity$117 (final FunnyCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onOffsetChanged(int effectIndex) {
		final RelativeLayout.LayoutParams vg = (RelativeLayout.LayoutParams) activity.effectStrip.getLayoutParams();
		int offsetScroll = -effectIndex;
		vg.leftMargin = offsetScroll;
		activity.effectStrip.setLayoutParams(vg);
	}
}
