/*
 * Keeps the activity's folder state and title in step with the page its pager shows. When a scroll
 * settles on the folder page, swiping is locked. Arriving at page 0 may open the second folder,
 * and the current title is stored as the shared album name. Any other page hides the scroll-to-top
 * button and brings the overlay back to full opacity after a short delay.
 */
package com.valsadex.funny.singleselector;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.valsadex.funny.singleselector.entry.Folder;
import com.valsadex.funny.singleselector.ImageSelectionState;

final class ImageProductionActivity$19 implements ViewPager.OnPageChangeListener {
    final ImageProductionActivity activity;

    ImageProductionActivity$19(final ImageProductionActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onPageScrolled(final int n, final float n2, final int n3) {
    }
    
    @Override
    public final void onPageScrollStateChanged(final int n) {
        // State 0 is ViewPager's idle state, so swiping is locked only after a scroll has fully
        // settled.
        if (n == 0 && this.activity.isOnFolderPage) {
            this.activity.pager.setIsCanScroll(false);
        }
    }
    
    @Override
    public final void onPageSelected(final int n) {
        if (n == 0) {
            // Index 1 is read, so at least two folders are needed. The pending flag is cleared
            // here, so the folder opens once per return to page 0.
            if (this.activity.albumTitlePending && this.activity.folders != null && this.activity.folders.size() > 1) {
                if (this.activity.dimView != null) {
                    this.activity.dimView.setAlpha(0.0f);
                }
                this.activity.showFolder((Folder) this.activity.folders.get(1));
                this.activity.albumTitlePending = false;
                this.activity.folderChosen = true;
            }
            if (this.activity.titleView != null) {
                final String string = this.activity.titleView.getText().toString();
                // An empty title is not stored, so the last non-empty album name is kept.
                if (!TextUtils.isEmpty(string)) {
                    ImageSelectionState.albumName = string;
                }
            }
        }
        else {
            if (this.activity.scrollToTopButton != null) {
                this.activity.scrollToTopButton.setVisibility(View.GONE);
            }
            new Handler().postDelayed(new ImageProductionActivity$19$1(this), 150L);
        }
    }
}
