/*
 * Selects the fourth tab: unless it is already selected, sets only the fourth tab flag, redraws
 * the tabs and moves the pager to page 3.
 */
package com.valsadex.funny.main.ui;

import android.view.View;

/**
 * tab切换到第 四 个
 *
 */
final class FunnyCameraActivity$25 implements View.OnClickListener {
    final FunnyCameraActivity host;

    FunnyCameraActivity$25(FunnyCameraActivity _this) {
        host = _this;
    }

    @Override
    public final void onClick(View v) {
        if (!host.isFourthTab) {
            host.isFirstTab = false;
            host.isSecondTab = false;
            host.isThirdTab = false;
            host.isFourthTab = true;

            host.updateTabs();
            host.viewPager.setCurrentItem(3);
        }
    }
}
