package com.valsadex.funny.singleselector;

import android.os.Handler;
import android.text.TextUtils;

import androidx.viewpager.widget.ViewPager;

import com.valsadex.funny.singleselector.entry.Folder;
import com.valsadex.funny.singleselector.ImageSelectionState;

final class ImageProductionActivity$19 implements ViewPager.OnPageChangeListener {
    final ImageProductionActivity this$0;

    ImageProductionActivity$19(final ImageProductionActivity activity) {
        this.this$0 = activity;
    }
    
    @Override
    public final void onPageScrolled(final int n, final float n2, final int n3) {
    }
    
    @Override
    public final void onPageScrollStateChanged(final int n) {
        // Once scrolling settles while the folder page is showing, swiping is locked so the user
        // cannot drag away from it.
        if (n == 0 && this.this$0.isOnFolderPage) {
            this.this$0.pager.setIsCanScroll(false);
        }
    }
    
    @Override
    public final void onPageSelected(final int n) {
        // Page 0 is the folder page. Any other page gets the overlay fade-in.
        if (n == 0) {
            // Runs only once after leaving the folder page, because albumTitlePending is cleared
            // here.
            if (this.this$0.albumTitlePending && this.this$0.folders != null && this.this$0.folders.size() > 1) {
                if (this.this$0.dimView != null) {
                    this.this$0.dimView.setAlpha(0.0f);
                }
                this.this$0.showFolder((Folder) this.this$0.folders.get(1));
                this.this$0.albumTitlePending = false;
                this.this$0.folderChosen = true;
            }
            if (this.this$0.titleView != null) {
                final String string = this.this$0.titleView.getText().toString();
                // An empty title leaves the previously remembered album name in place.
                if (!TextUtils.isEmpty(string)) {
                    ImageSelectionState.albumName = string;
                }
            }
        }
        else {
            if (this.this$0.scrollToTopButton != null) {
                this.this$0.scrollToTopButton.setVisibility(8);
            }
            // The overlay is faded in 150 ms later, after the page switch.
            new Handler().postDelayed(new ImageProductionActivity$19$1(this), 150L);
        }
    }
}
