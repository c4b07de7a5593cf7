/*
 * Finishes a mode change once the indicator has settled: a pending change is applied first, then
 * the selected index picks the layout. Index 5 shows the pro_mode panel in its collapsed or
 * expanded form and hides the normal view; any other index shows the normal view and may replay a
 * queued click.
 */
package com.valsadex.funny.main.ui;

import android.widget.RelativeLayout;
import android.view.View;

import com.valsadex.funny.R;
import com.valsadex.funny.main.indicator.IndicatorState;

final class FunnyCameraHandler$2$1 implements Runnable {
    final FunnyCameraHandler$2 holder;

    FunnyCameraHandler$2$1(FunnyCameraHandler$2 holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        if (this.holder.handler.activity.modeChangePending) {
            // Clearing the flag before applying means a later run does not apply the same request
            // again.
            this.holder.handler.activity.modeChangePending = false;
            this.holder.handler.activity.applyPendingModeChange();
        }
        if (IndicatorState.getSelectedIndex() == 5) {
            ((RelativeLayout)this.holder.handler.activity.findViewById(R.id.pro_mode)).setVisibility(View.VISIBLE);
            if (!this.holder.handler.activity.proPanelExpanded) {
                // Zero duration makes the move instant rather than animated.
                this.holder.handler.activity.proSettingsBar.animate().translationY(0.0F).setDuration(0L).start();
                this.holder.handler.activity.proOverlay.setVisibility(View.GONE);
            } else {
                this.holder.handler.activity.proOptionsLayout.animate().alpha(1.0F).setDuration(0L).start();
                this.holder.handler.activity.proOverlay.setVisibility(View.VISIBLE);
            }
            if (this.holder.handler.activity.normalModeView != null)
                this.holder.handler.activity.normalModeView.setVisibility(View.GONE);
            // Returning here means index 5 never replays the queued click.
            return;
        }
        if (this.holder.handler.activity.normalModeView != null)
            this.holder.handler.activity.normalModeView.setVisibility(View.VISIBLE);
        // Both the pending flag and a non-null view are needed for the click.
        if ((this.holder.handler.activity.autoClickPending) && (this.holder.handler.activity.pendingClickView != null))
            this.holder.handler.activity.pendingClickView.performClick();
    }
}
