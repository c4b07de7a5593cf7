/*
 * Passes each item selection from the border adapter on to a scroll of the border fragment's
 * background list to the chosen position.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import com.base.common.helper.PreferenceHelper;
import com.brinelin.imageeditlibrary.editimage.adapter.BorderBackgroundAdapter;

final class BorderItemScroller implements BorderBackgroundAdapter.OnBorderItemListener {
    final BorderFragment fragment;

    BorderItemScroller(final BorderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(final int n) {
        PreferenceHelper.scrollToPosition(fragment.backgroundList, n);
    }
}
