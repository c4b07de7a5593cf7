/*
 * Keeps the four tab flags in step with the pager: when a page is selected, it sets exactly that
 * page's flag, clears the other three and redraws the tabs.
 */
package com.valsadex.funny.main.ui;

import androidx.viewpager.widget.ViewPager;

/**
 * 页面改变listener
 */
final class FunnyCameraActivity$26 implements ViewPager.OnPageChangeListener {
    final FunnyCameraActivity host;

    FunnyCameraActivity$26(FunnyCameraActivity _this) {
        host = _this;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Positions 0 to 3 map to the first through fourth tab; any other position leaves the
        // flags unchanged.
        switch (position) {
            case 0:
                // This repeats what the tab click handlers set, so tab state stays right whether
                // the page changed through a click or a swipe.
                host.isFirstTab = true;
                host.isSecondTab = false;
                host.isThirdTab = false;
                host.isFourthTab = false;
                host.updateTabs();
                break;
            case 1:
                host.isFirstTab = false;
                host.isSecondTab = true;
                host.isThirdTab = false;
                host.isFourthTab = false;
                host.updateTabs();
                break;
            case 2:
                host.isFirstTab = false;
                host.isSecondTab = false;
                host.isThirdTab = true;
                host.isFourthTab = false;
                host.updateTabs();
                break;
            case 3:
                host.isFirstTab = false;
                host.isSecondTab = false;
                host.isThirdTab = false;
                host.isFourthTab = true;
                host.updateTabs();
                break;
        }
    }
}
