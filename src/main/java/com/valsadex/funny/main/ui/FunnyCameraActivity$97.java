/*
 * Click handler that returns the screen to its capture layout. If DoubleClickUtils judges the
 * click a fast repeat, nothing happens. Otherwise it stops any recording and cancels any
 * countdown, hides the option, filter, beauty, sticker, effect, speed and timer panels and the
 * cancel and confirm buttons. It then shows the effect tabs and capture controls, hides the
 * sticker and effect tabs and their dividers, and may request action 10001 once.
 * refreshCaptureState runs last.
 */
package com.valsadex.funny.main.ui;

import com.valsadex.funny.main.util.DoubleClickUtils;
import android.view.View;

import com.valsadex.funny.R;
import com.valsadex.funny.main.util.ScreenUtil;

final class FunnyCameraActivity$97 implements View.OnClickListener {
    final FunnyCameraActivity mainActivity;
    
    FunnyCameraActivity$97(final FunnyCameraActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
    
    @Override
    public final void onClick(final View view) {
        if (this.mainActivity.cameraSession.isFrontCamera) {
            final FunnyCameraActivity activity = this.mainActivity;
        }
        else {
            final FunnyCameraActivity activity = this.mainActivity;
        }
        // The fast-double-click check uses the activity's clickView; a true result leaves the
        // whole screen untouched.
        if (!DoubleClickUtils.isFastDoubleClick(this.mainActivity.clickView)) {
            // Recording is stopped and the countdown cancelled before any layout change, so the
            // panels are rearranged only when nothing is being captured.
            if (this.mainActivity.isVideoRecording()) {
                this.mainActivity.stopVideoRecording();
            }
            if (this.mainActivity.isCountdownRunning()) {
                this.mainActivity.cancelCountdown();
            }
            this.mainActivity.hideOptionPanels();
            // INVISIBLE hides these views but keeps their layout space, unlike GONE used for the
            // dividers below.
            this.mainActivity.filterPanel.setVisibility(View.INVISIBLE);
            this.mainActivity.beautyPanel.setVisibility(View.INVISIBLE);
            this.mainActivity.stickerPanel.setVisibility(View.INVISIBLE);
            this.mainActivity.effectPanel.setVisibility(View.INVISIBLE);
            this.mainActivity.cancelButton.setVisibility(View.INVISIBLE);
            this.mainActivity.confirmButton.setVisibility(View.INVISIBLE);
            this.mainActivity.speedPanel.setVisibility(View.INVISIBLE);
            this.mainActivity.timerPanel.setVisibility(View.INVISIBLE);
            this.mainActivity.effectTabs.setVisibility(View.VISIBLE);
            // Capture controls are shown while the row of effect tabs is made visible, but the
            // sticker and effect tabs inside it are then hidden individually.
            this.mainActivity.showCaptureControls();
            this.mainActivity.stickerTab.setVisibility(View.INVISIBLE);
            this.mainActivity.effectTab.setVisibility(View.INVISIBLE);
            this.mainActivity.findViewById(R.id.sticker_tab_divider).setVisibility(View.GONE);
            this.mainActivity.findViewById(R.id.effect_top_divider).setVisibility(View.GONE);
            this.mainActivity.findViewById(R.id.effect_bottom_divider).setVisibility(View.GONE);
            // The request goes out only for the rear camera, only while shouldShowTip is set, and
            // only when the activity is not paused. Clearing shouldShowTip right after makes it a
            // one-time request.
            if (!this.mainActivity.cameraSession.isFrontCamera && this.mainActivity.shouldShowTip && !this.mainActivity.isPaused) {
                this.mainActivity.requestAction(10001);
                this.mainActivity.shouldShowTip = false;
            }
            // Runs after every visibility change above.
            this.mainActivity.refreshCaptureState();
        }
    }
}
