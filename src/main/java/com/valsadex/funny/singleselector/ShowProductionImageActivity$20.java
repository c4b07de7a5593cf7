/*
 * Click listener that, when more than 500 ms have passed since the activity's lastClickTime, calls
 * AppRater.showRateDialog on the owning activity and then stamps lastClickTime.
 */
package com.valsadex.funny.singleselector;

import android.view.View;

import com.base.common.check.AppPackages;
import com.base.common.check.AppRater;

final class ShowProductionImageActivity$20
        implements View.OnClickListener {

    final ShowProductionImageActivity activity;

    ShowProductionImageActivity$20(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // lastClickTime is shared with the activity's other debounced listeners, so a tap within
        // 500 ms of any handled tap is ignored; for example, taps at t=1000 and t=1400 ms run only
        // the first.
        if (System.currentTimeMillis() - activity.lastClickTime > 500L) {
            if (activity.getPackageName().equals(AppPackages.RATING_APP)) {
                AppRater.showRateDialog(activity);
            } else if (activity.getPackageName().equals(AppPackages.ALTERNATE_APP)) {
                AppRater.showRateDialog(activity);
            } else {
                AppRater.showRateDialog(activity);
            }

            // The stamp is set after the dialog call, so the 500 ms window starts when handling
            // ends.
            activity.lastClickTime = System.currentTimeMillis();
        }
    }
}
