/*
 * Selects the first tab: unless it is already selected, sets only the first tab flag, redraws the
 * tabs and moves the pager to page 0.
 */
package com.valsadex.funny.main.ui;

import android.view.View;

/**
 * tab切换到第 一 个
 *
 */
final class FunnyCameraActivity$21 implements View.OnClickListener {
    final FunnyCameraActivity host;

    FunnyCameraActivity$21(FunnyCameraActivity _this) {
        host = _this;
    }

    @Override
    public final void onClick(View v) {
        if (!host.isFirstTab) {
            host.isFirstTab = true;
            host.isSecondTab = false;
            host.isThirdTab = false;
            host.isFourthTab = false;

            host.updateTabs();
            host.viewPager.setCurrentItem(0);
        }
    }
}
