package com.valsadex.funny.main.ui;

import com.valsadex.funny.main.indicator.IndicatorState;

/**
 * Posted 350 ms after the scroll settles, 50 ms after $81$1 on the same handler. It disables the
 * indicator, so taps and selections are ignored while IndicatorState.isEnabled stays false.
 */
final class FunnyCameraActivity$81$2 implements Runnable {
    final FunnyCameraActivity$81 listener;

    FunnyCameraActivity$81$2(FunnyCameraActivity$81 listener) {
        super();
        this.listener = listener;
    }

    @Override
    public final void run() {
        FunnyCameraActivity.access$34600(this.listener.activity);
        this.listener.activity.cancelAutoCapture();
        IndicatorState.isEnabled = false;
        this.listener.activity.clearOverlay();
        this.listener.activity.overlayView.animate().alpha(0f).setDuration(100).start();
        // A null token removes every pending uiHandler callback and message, including what=1
        // messages posted by taps.
        this.listener.activity.uiHandler.removeCallbacksAndMessages(null);
        if (IndicatorState.getMode() == 4) {
            this.listener.activity.resetRatio();
        }

        // In full screen, the preview ratio becomes 4/3 (about 1.33) for modes 3 to 5 and 16/9
        // (about 1.78) for mode 2.
        if ((IndicatorState.getMode() == 3 || IndicatorState.getMode() == 4 || IndicatorState.getMode() == 5) &&
                FunnyCameraActivity.isFullScreen) {
            this.listener.activity.previewView.setRatio(4f / 3f);
        }

        if (IndicatorState.getMode() == 2 && FunnyCameraActivity.isFullScreen) {
            this.listener.activity.previewView.setRatio(16f / 9f);
        }

    }
}
