/*
 * Cancel handler for select mode, guarded by the shared 500 ms debounce. It brings the title bar
 * back and hides the cancel, delete, share and more buttons. It also turns off the adapter's
 * select mode, clears its selection and refreshes the title.
 */
package com.valsadex.funny.singleselector;

import android.view.View;

final class ImageProductionActivity$23 implements View.OnClickListener {
    final ImageProductionActivity activity;

    ImageProductionActivity$23(final ImageProductionActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        if (System.currentTimeMillis() - this.activity.lastClickTime > 500L) {
            this.activity.titleLayout.setVisibility(View.VISIBLE);
            this.activity.cancelButton.setVisibility(View.GONE);
            this.activity.deleteButton.setVisibility(View.GONE);
            this.activity.shareButton.setVisibility(View.GONE);
            this.activity.moreButton.setVisibility(View.GONE);
            this.activity.imageAdapter.selectMode = false;
            this.activity.imageAdapter.selectedPositions = null;
            // The redraw is requested after selectMode is off and selectedPositions is null, so
            // rebound items see neither.
            this.activity.imageAdapter.notifyDataSetChanged();
            this.activity.imageAdapter.clearSelection();
            this.activity.updateTitle();
            this.activity.lastClickTime = System.currentTimeMillis();
        }
    }
}
