/*
 * Closes the filter panel on tap and hides the compare button, showing it again only if a custom
 * filter exists or comparison is available. A pending scroll reset of the filter list is used up
 * once.
 */
package com.valsadex.funny.main.ui;

import com.valsadex.funny.main.util.DoubleClickUtils;
import android.view.View;

import com.valsadex.funny.main.util.CameraFormatUtils;

final class FunnyCameraActivity$123 implements View.OnClickListener {
    final FunnyCameraActivity activity;


    FunnyCameraActivity$123( FunnyCameraActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onClick(View v) {
        // Nothing happens when DoubleClickUtils.isFastDoubleClick, keyed by the process name,
        // reports a second click within 500 ms.
        if (DoubleClickUtils.isFastDoubleClick(FunnyCameraApp.processName)) {
            return;
        }
        activity.hideFilterPanel();
        activity.filterPanel.setVisibility(View.INVISIBLE);
        activity.compareButton.setVisibility(View.INVISIBLE);
        if (activity.hasCustomFilter || activity.isCompareAvailable) {
            activity.compareButton.setVisibility(View.VISIBLE);
        }
        // needsScrollReset is set by the random-filter handler. Jumping to position 6 before
        // smooth-scrolling to 0 keeps the animated distance to at most six items, however far the
        // list was scrolled.
        if (activity.needsScrollReset) {
            activity.needsScrollReset = false;
            activity.filterRecycler.scrollToPosition(6);
            activity.filterRecycler.smoothScrollToPosition(0);
        }
    }
}
