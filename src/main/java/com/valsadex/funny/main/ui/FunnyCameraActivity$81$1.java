/*
 * Posted on uiHandler 300 ms after a scroll settles, it completes the view changes for the stored
 * IndicatorState.getSelectedIndex(). Any pending mode change is applied first. Mode 5 then shows
 * the pro_mode layout, picks the settings bar or overlay state from proPanelExpanded and hides
 * topBar, while other modes show topBar and may replay a click.
 */
package com.valsadex.funny.main.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.valsadex.funny.R;
import com.valsadex.funny.main.indicator.IndicatorState;

final class FunnyCameraActivity$81$1 implements Runnable {
    final FunnyCameraActivity$81 listener;

    FunnyCameraActivity$81$1(FunnyCameraActivity$81 listener) {
        super();
        this.listener = listener;
    }

    @Override
    public final void run() {
        // The flag is cleared before applyPendingModeChange() runs, so a later run skips the call
        // unless the flag is set again.
        if (this.listener.activity.modeChangePending) {
            this.listener.activity.modeChangePending = false;
            this.listener.activity.applyPendingModeChange();
        }

        if (IndicatorState.getSelectedIndex() == 5) {
            ((RelativeLayout) this.listener.activity.findViewById(R.id.pro_mode)).setVisibility(View.VISIBLE);
            if (!this.listener.activity.proPanelExpanded) {
                this.listener.activity.proSettingsBar.animate().translationY(0f).setDuration(0).start();
                this.listener.activity.proOverlay.setVisibility(View.GONE);
            }
            else {
                this.listener.activity.proOptionsLayout.animate().alpha(1f).setDuration(0).start();
                this.listener.activity.proOverlay.setVisibility(View.VISIBLE);
            }

            if (this.listener.activity.topBar != null) {
                this.listener.activity.topBar.setVisibility(View.GONE);
            }
        }
        else {
            if (this.listener.activity.topBar != null) {
                this.listener.activity.topBar.setVisibility(View.VISIBLE);
            }

            // The click is replayed only when autoClickPending is set and pendingClickView is
            // non-null.
            if (this.listener.activity.autoClickPending && this.listener.activity.pendingClickView != null) {
                this.listener.activity.pendingClickView.performClick();
            }
        }

        // The front flash is reset to off only outside modes 4 and 5, and only on the front
        // camera.
        if (IndicatorState.getSelectedIndex() != 4 && IndicatorState.getSelectedIndex() != 5 && this.listener.activity.cameraSession.isFrontCamera) {
            this.listener.activity.frontFlashButton.setClickable(true);
            this.listener.activity.frontFlashButton.setImageResource(R.drawable.ic_flash_off);
            this.listener.activity.frontFlashValue = "front_flash_off";
        }

    }
}
