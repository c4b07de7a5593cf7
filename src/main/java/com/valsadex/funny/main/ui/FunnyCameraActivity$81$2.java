/*
 * Posted 350 ms after a scroll settles, it closes the mode switch. It sets
 * IndicatorState.isEnabled to false, fades overlayView out over 100 ms, empties uiHandler's queue
 * and adjusts the preview ratio for the stored mode.
 */
package com.valsadex.funny.main.ui;

import com.valsadex.funny.main.indicator.IndicatorState;

final class FunnyCameraActivity$81$2 implements Runnable {
    final FunnyCameraActivity$81 listener;

    FunnyCameraActivity$81$2(FunnyCameraActivity$81 listener) {
        super();
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.activity.finishModeSwitch();
        this.listener.activity.cancelAutoCapture();
        IndicatorState.isEnabled = false;
        this.listener.activity.clearOverlay();
        this.listener.activity.overlayView.animate().alpha(0f).setDuration(100).start();
        this.listener.activity.uiHandler.removeCallbacksAndMessages(null);
        if (IndicatorState.getSelectedIndex() == 4) {
            this.listener.activity.resetRatio();
        }

        // With isFullScreenRatio true, modes 3 to 5 get 4f / 3f (about 1.33) and mode 2 gets 16f /
        // 9f (about 1.78). Otherwise the ratio is left alone.
        if ((IndicatorState.getSelectedIndex() == 3 || IndicatorState.getSelectedIndex() == 4 || IndicatorState.getSelectedIndex() == 5) &&
                FunnyCameraActivity.isFullScreenRatio) {
            this.listener.activity.previewLayout.setRatio(4f / 3f);
        }

        if (IndicatorState.getSelectedIndex() == 2 && FunnyCameraActivity.isFullScreenRatio) {
            this.listener.activity.previewLayout.setRatio(16f / 9f);
        }

    }
}
