/*
 * Brush-size listener: the seekbar position is divided by three with integer division and read as
 * density-independent pixels (unit 1). Position 31 gives 10 dp, which is 20 px at density 2, as
 * the doodle stroke width.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.util.TypedValue;

import com.base.common.imageanim.MySeekBarView;

final class DoodleFragment$5 implements MySeekBarView.OnProgressChangedListener {
    final DoodleFragment doodleFragment;

    DoodleFragment$5(DoodleFragment doodleFragment) {
        super();
        this.doodleFragment = doodleFragment;
    }

    @Override
    public void onProgressChanged(int progress) {
        progress /= 3;
        float strokeWidth = TypedValue.applyDimension(1, progress, this.doodleFragment.getResources().getDisplayMetrics());
        this.doodleFragment.doodleView.setStrokeWidth(strokeWidth);
    }
}
