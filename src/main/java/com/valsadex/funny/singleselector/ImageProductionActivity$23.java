package com.valsadex.funny.singleselector;

import android.view.View;

/**
 * Cancel for select mode. It shows the grid, hides the selection bars and progress, and drops all
 * selections.
 */
final class ImageProductionActivity$23 implements View.OnClickListener {
    final ImageProductionActivity this$0;

    ImageProductionActivity$23(final ImageProductionActivity activity) {
        this.this$0 = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        if (System.currentTimeMillis() - this.this$0.lastClickTime > 500L) {
            this.this$0.titleLayout.setVisibility(0);
            this.this$0.cancelButton.setVisibility(8);
            this.this$0.deleteButton.setVisibility(8);
            this.this$0.shareButton.setVisibility(8);
            this.this$0.moreButton.setVisibility(8);
            this.this$0.imageAdapter.selectMode = false;
            // selectedPositions is nulled before notifyDataSetChanged, so the redraw sees no
            // stored positions.
            this.this$0.imageAdapter.selectedPositions = null;
            this.this$0.imageAdapter.notifyDataSetChanged();
            this.this$0.imageAdapter.clearSelection();
            this.this$0.updateTitle();
            this.this$0.lastClickTime = System.currentTimeMillis();
        }
    }
}
