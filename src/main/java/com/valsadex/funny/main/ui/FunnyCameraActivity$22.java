/*
 * Selects the second tab: unless it is already selected, sets only the second tab flag, redraws
 * the tabs and moves the pager to page 1.
 */
package com.valsadex.funny.main.ui;

import android.view.View;

/**
 * tab切换到第 二 个
 *
 */
final class FunnyCameraActivity$22 implements View.OnClickListener {
    final FunnyCameraActivity host;

    FunnyCameraActivity$22(FunnyCameraActivity _this) {
        host = _this;
    }

    @Override
    public final void onClick(View v) {
        if (!host.isSecondTab) {
            host.isFirstTab = false;
            host.isSecondTab = true;
            host.isThirdTab = false;
            host.isFourthTab = false;

            host.updateTabs();
            host.viewPager.setCurrentItem(1);
        }
    }
}
