/*
 * Click handler that moves into or out of the confirm step of a capture. With a pending capture,
 * it hides the capture controls; if awaitingCountdown was also set, it just clears it and stops.
 * Otherwise it cancels any countdown and hides the option panels. Outside photo mode, it sets
 * awaitingCountdown, prepares the capture, hides the editing panels, tabs, capture bar and
 * dividers, and shows cancel, confirm and the capture controls. In photo mode it only hides the
 * capture controls.
 */
package com.valsadex.funny.main.ui;

import android.view.View;

import com.valsadex.funny.R;

final class FunnyCameraActivity$98 implements View.OnClickListener {
    final FunnyCameraActivity mainActivity;
    
    FunnyCameraActivity$98(final FunnyCameraActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
    
    @Override
    public final void onClick(final View view) {
        if (this.mainActivity.hasPendingCapture) {
            this.mainActivity.hideCaptureControls();
            // With a pending capture but awaitingCountdown false, the handler continues to the
            // steps below instead of returning.
            if (this.mainActivity.awaitingCountdown) {
                this.mainActivity.awaitingCountdown = false;
                return;
            }
        }
        if (this.mainActivity.isCountdownRunning()) {
            this.mainActivity.cancelCountdown();
        }
        this.mainActivity.hideOptionPanels();
        if (!this.mainActivity.isPhotoMode) {
            // The flag is set before prepareCapture runs, and a later click with a pending capture
            // clears it through the early return above.
            this.mainActivity.awaitingCountdown = true;
            FunnyCameraActivity.prepareCapture(this.mainActivity);
            // isSwitchingMode is cleared only after prepareCapture has been called.
            this.mainActivity.isSwitchingMode = false;
            this.mainActivity.filterPanel.setVisibility(View.INVISIBLE);
            this.mainActivity.beautyPanel.setVisibility(View.INVISIBLE);
            this.mainActivity.stickerPanel.setVisibility(View.INVISIBLE);
            this.mainActivity.effectPanel.setVisibility(View.INVISIBLE);
            this.mainActivity.speedPanel.setVisibility(View.INVISIBLE);
            this.mainActivity.timerPanel.setVisibility(View.INVISIBLE);
            this.mainActivity.effectTabs.setVisibility(View.INVISIBLE);
            this.mainActivity.captureBar.setVisibility(View.INVISIBLE);
            this.mainActivity.findViewById(R.id.sticker_tab_divider).setVisibility(View.GONE);
            this.mainActivity.findViewById(R.id.effect_top_divider).setVisibility(View.GONE);
            this.mainActivity.findViewById(R.id.effect_bottom_divider).setVisibility(View.GONE);
            // Cancel and confirm are made visible only in this branch; every other panel on the
            // screen is hidden first.
            this.mainActivity.cancelButton.setVisibility(View.VISIBLE);
            this.mainActivity.confirmButton.setVisibility(View.VISIBLE);
            this.mainActivity.showCaptureControls();
        }
        else {
            this.mainActivity.hideCaptureControls();
        }
    }
}
