/*
 * Ends a mode switch: it finishes the switch, clears the switching flag, fades the overlay out
 * over 100 ms, drops queued UI tasks, then sets the preview ratio from the selected index.
 */
package com.valsadex.funny.main.ui;

import com.valsadex.funny.main.indicator.IndicatorState;

final class FunnyCameraHandler$2$2 implements Runnable {
    final FunnyCameraHandler$2 holder;

    FunnyCameraHandler$2$2(FunnyCameraHandler$2 holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        this.holder.handler.activity.finishModeSwitch();
        IndicatorState.switching = false;
        this.holder.handler.activity.clearOverlay();
        this.holder.handler.activity.overlayView.animate().alpha(0.0F).setDuration(100L).start();
        // A null token removes every pending callback and message on uiHandler, not only this
        // switch's.
        this.holder.handler.activity.uiHandler.removeCallbacksAndMessages(null);
        if (IndicatorState.getSelectedIndex() == 4)
            this.holder.handler.activity.resetRatio();
        // With full-screen ratio on, indices 3, 4 and 5 get 4:3 (1.3333334) and index 2 gets 16:9
        // (1.7777778).
        if (((IndicatorState.getSelectedIndex() == 3) || (IndicatorState.getSelectedIndex() == 4) || (IndicatorState.getSelectedIndex() == 5)) && (FunnyCameraActivity.isFullScreenRatio))
            this.holder.handler.activity.previewLayout.setRatio(1.3333334F);
        if ((IndicatorState.getSelectedIndex() == 2) && (FunnyCameraActivity.isFullScreenRatio))
            this.holder.handler.activity.previewLayout.setRatio(1.7777778F);
    }
}
