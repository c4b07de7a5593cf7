package com.valsadex.funny.main.ui;

import com.valsadex.funny.main.indicator.IndicatorState;

final class FunnyCameraActivity$79$2$2 implements Runnable {
    final FunnyCameraActivity$79$2 holder;

    FunnyCameraActivity$79$2$2(FunnyCameraActivity$79$2 holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        // switching is cleared only after finishModeSwitch; then views refresh and the mask fades
        // out over 100 ms.
        this.holder.parent.activity.finishModeSwitch();
        IndicatorState.switching = false;
        this.holder.parent.activity.refreshModeViews();
        this.holder.parent.activity.switchMask.animate().alpha(0.0F).setDuration(100L).start();
        // A null token removes every pending callback and message on this handler.
        this.holder.parent.activity.handler.removeCallbacksAndMessages(null);
        if (IndicatorState.getState() == 4)
            this.holder.parent.activity.onModeFourSelected();
        // With useAspectRatio set, states 3 to 5 use 4:3 (1.3333334) and state 2 uses 16:9
        // (1.7777778); otherwise the ratio is unchanged.
        if (((IndicatorState.getState() == 3) || (IndicatorState.getState() == 4) || (IndicatorState.getState() == 5)) && (FunnyCameraActivity.useAspectRatio))
            this.holder.parent.activity.previewLayout.setRatio(1.3333334F);
        if ((IndicatorState.getState() == 2) && (FunnyCameraActivity.useAspectRatio))
            this.holder.parent.activity.previewLayout.setRatio(1.7777778F);
    }
}
