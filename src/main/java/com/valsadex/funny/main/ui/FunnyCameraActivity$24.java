/*
 * Selects the third tab: unless it is already selected, sets only the third tab flag, redraws the
 * tabs and moves the pager to page 2.
 */
package com.valsadex.funny.main.ui;

import android.view.View;

/**
 * tab切换到第 三 个
 *
 */
final class FunnyCameraActivity$24 implements View.OnClickListener {
    final FunnyCameraActivity host;

    FunnyCameraActivity$24(FunnyCameraActivity _this) {
        host = _this;
    }

    @Override
    public final void onClick(View v) {
        if (!host.isThirdTab) {
            host.isFirstTab = false;
            host.isSecondTab = false;
            host.isThirdTab = true;
            host.isFourthTab = false;

            host.updateTabs();
            host.viewPager.setCurrentItem(2);
        }
    }
}
