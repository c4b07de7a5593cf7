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
            this.this$0.photoGrid.setVisibility(0);
            this.this$0.bottomBar.setVisibility(8);
            this.this$0.toolbarView.setVisibility(8);
            this.this$0.hintView.setVisibility(8);
            this.this$0.progressView.setVisibility(8);
            this.this$0.adapter.selectMode = false;
            // selectedPositions is nulled before notifyDataSetChanged, so the redraw sees no
            // stored positions.
            this.this$0.adapter.selectedPositions = null;
            this.this$0.adapter.notifyDataSetChanged();
            this.this$0.adapter.clearSelection();
            this.this$0.updateSelectionViews();
            this.this$0.lastClickTime = System.currentTimeMillis();
        }
    }
}
