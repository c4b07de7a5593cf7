package com.valsadex.funny.main.ui;

import android.widget.RelativeLayout;

import com.valsadex.funny.R;
import com.valsadex.funny.main.indicator.IndicatorState;

final class FunnyCameraActivity$79$2$1 implements Runnable {
    final FunnyCameraActivity$79$2 holder;

    FunnyCameraActivity$79$2$1(FunnyCameraActivity$79$2 holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        // The flag is cleared before applying, so one pending request triggers one mode change.
        if (this.holder.parent.activity.modeChangePending) {
            this.holder.parent.activity.modeChangePending = false;
            this.holder.parent.activity.applyPendingModeChange();
        }
        // In state 5 the pro layout is shown, the normal view hidden, and the method returns, so
        // no pending auto-click happens.
        if (IndicatorState.getState() == 5) {
            ((RelativeLayout)this.holder.parent.activity.findViewById(R.id.pro_mode)).setVisibility(0);
            if (!this.holder.parent.activity.proPanelExpanded) {
                // Duration 0 snaps the bar back with no visible animation.
                this.holder.parent.activity.proSettingsBar.animate().translationY(0.0F).setDuration(0L).start();
                this.holder.parent.activity.proOverlay.setVisibility(8);
            } else {
                this.holder.parent.activity.proOptionsLayout.animate().alpha(1.0F).setDuration(0L).start();
                this.holder.parent.activity.proOverlay.setVisibility(0);
            }
            if (this.holder.parent.activity.normalModeView != null)
                this.holder.parent.activity.normalModeView.setVisibility(8);
            return;
        }
        if (this.holder.parent.activity.normalModeView != null)
            this.holder.parent.activity.normalModeView.setVisibility(0);
        // Clicks only when a click is pending and a target view is present.
        if ((this.holder.parent.activity.autoClickPending) && (this.holder.parent.activity.pendingClickView != null))
            this.holder.parent.activity.pendingClickView.performClick();
    }
}
