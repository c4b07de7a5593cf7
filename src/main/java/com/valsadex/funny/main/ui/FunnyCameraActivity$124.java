/*
 * Closes the effect panel on tap, skipping rapid repeats, and leaves the compare button visible
 * only while a filter is active or comparison is available.
 */
package com.valsadex.funny.main.ui;

import com.valsadex.funny.main.util.DoubleClickUtils;
import android.view.View;

import com.valsadex.funny.main.util.CameraFormatUtils;

final class FunnyCameraActivity$124 implements View.OnClickListener {
    final FunnyCameraActivity activity;


    FunnyCameraActivity$124( FunnyCameraActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onClick(View v) {
        // Returns early when DoubleClickUtils.isFastDoubleClick, keyed by
        // ProcessUtils.getCurrentProcessName(), reports a second click within 500 ms.
        if (DoubleClickUtils.isFastDoubleClick(com.blankj.utilcode.util.ProcessUtils.getCurrentProcessName())) {
            return;
        }
        activity.hideEffectPanel();
        activity.effectPanel.setVisibility(View.INVISIBLE);
        // The button is hidden first and then re-shown conditionally, so its final state depends
        // only on isFilterActive and isCompareAvailable, not on what it showed before.
        activity.compareButton.setVisibility(View.INVISIBLE);
        if (activity.isFilterActive || activity.isCompareAvailable) {
            activity.compareButton.setVisibility(View.VISIBLE);
        }
    }
}
