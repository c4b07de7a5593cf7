/*
 * When the activity is on its folder page, this Runnable switches the pager to page 1 and
 * re-enables swiping. It also makes the overlay visible at zero alpha and sets the title to the
 * albums string. Any exception is swallowed, so a step that throws leaves the later steps undone.
 */
package com.valsadex.funny.singleselector;

import com.valsadex.funny.R;
import android.view.View;

final class ImageProductionActivity$10 implements Runnable {
    final ImageProductionActivity activity;

    ImageProductionActivity$10(final ImageProductionActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        try {
            if (this.activity.isOnFolderPage) {
                this.activity.overlayView.setVisibility(View.VISIBLE);
                this.activity.overlayView.setAlpha(0.0f);
                this.activity.pager.setCurrentItem(1);
                this.activity.isOnFolderPage = false;
                this.activity.pager.setIsCanScroll(true);
                this.activity.titleView.setText(this.activity.getResources().getString(R.string.albums));
                // The pager's page-change listener reads this flag when page 0 is selected next,
                // and uses it to open the second folder.
                this.activity.albumTitlePending = true;
            }
        }
        catch (Exception ex) {}
    }
}
