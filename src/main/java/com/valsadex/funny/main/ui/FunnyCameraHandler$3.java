/*
 * Shows a blurred frame and prepares the controls for the selected indicator index, then hands the
 * actual mode switch to FunnyCameraHandler$3$1. run() always puts the bitmap into the given
 * ImageView and makes overlayView visible. The remaining steps are skipped while
 * IndicatorState.locked is true. The index is read once into currentState, so the view adjustments
 * here and the mode switch posted at the end use the same value, even for an index with no case.
 */
package com.valsadex.funny.main.ui;

import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.view.View;

import com.valsadex.funny.R;
import com.valsadex.funny.main.indicator.IndicatorState;

final class FunnyCameraHandler$3
        implements Runnable {
    final FunnyCameraHandler handler;
    final ImageView view;
    final Bitmap bitmap;

    FunnyCameraHandler$3(FunnyCameraHandler o, ImageView v, Bitmap b) {
        this.handler = o;
        this.view = v;
        this.bitmap = b;
    }

    @Override
    public final void run() {
        this.view.setImageBitmap(this.bitmap);
        this.handler.activity.overlayView.setVisibility(View.VISIBLE);
        // Single read shared by the switch and the posted FunnyCameraHandler$3$1.
        int currentState = IndicatorState.getSelectedIndex();
        if (!IndicatorState.locked) {
            switch (currentState) {
                case 0:
                    // Only indices 0 and 1 click the shutter button, and they do it before any
                    // other view change. Both also hide the bottom bar.
                    this.handler.activity.shutterButton.performClick();
                    this.handler.activity.bottomBar.setVisibility(View.GONE);
                    this.handler.activity.hideOptionPanels();
                    this.handler.activity.refreshControls();
                    // showPanel runs only when canShowPanel allows it. The option panels are
                    // hidden first in every case.
                    if (this.handler.activity.canShowPanel()) {
                        this.handler.activity.showPanel();
                    }
                    if (this.handler.activity.focusView != null) {
                        this.handler.activity.focusView.setVisibility(View.GONE);
                    }
                    // The zoom view is shown only while isLocked is false. If isLocked is true,
                    // its visibility is left unchanged.
                    if ((this.handler.activity.zoomView != null) && (!this.handler.activity.isLocked)) {
                        this.handler.activity.zoomView.setVisibility(View.VISIBLE);
                    }
                    // The speed panel is shown when the stored preference is true (default false).
                    // When the preference is false, the panel keeps its current visibility rather
                    // than being hidden.
                    if ((this.handler.activity.speedPanel != null) && (PreferenceManager.getDefaultSharedPreferences(this.handler.activity).getBoolean("preference_video_speed_value", false))) {
                        this.handler.activity.speedPanel.setVisibility(View.VISIBLE);
                    }
                    // States 0 and 1 call toggleGrid when not recording. States 2 to 5 call it
                    // only while recording.
                    if (!this.handler.activity.isRecording) {
                        FunnyCameraActivity.toggleGrid(this.handler.activity);
                    }
                    // With focus locked, the zoom bar is hidden, the countdown reset and zoom
                    // returned to 0.
                    if (this.handler.activity.isFocusLocked) {
                        this.handler.activity.zoomBar.setVisibility(View.GONE);
                        this.handler.activity.resetCountdown();
                        this.handler.activity.cameraSession.setZoom(0);
                    }
                    // Only state 0 handles a running countdown. It resets gestures before the
                    // three calls.
                    if (this.handler.activity.isCountdown) {
                        if (this.handler.activity.isCountdown) {
                            this.handler.activity.previewLayout.reset();
                            this.handler.activity.releaseGesture();
                        }
                        // If recording is off and a countdown is active, toggleGrid ends up being
                        // called twice during one run in state 0.
                        this.handler.activity.stopBurst();
                        this.handler.activity.resetBurstUi();
                        FunnyCameraActivity.toggleGrid(this.handler.activity);
                    }

                    break;
                case 1:
                    // Same steps as index 0, without the countdown handling.
                    this.handler.activity.shutterButton.performClick();
                    this.handler.activity.bottomBar.setVisibility(View.GONE);
                    this.handler.activity.hideOptionPanels();
                    this.handler.activity.refreshControls();
                    if (this.handler.activity.canShowPanel()) {
                        this.handler.activity.showPanel();
                    }
                    if (this.handler.activity.focusView != null) {
                        this.handler.activity.focusView.setVisibility(View.GONE);
                    }
                    if ((this.handler.activity.zoomView != null) && (!this.handler.activity.isLocked)) {
                        this.handler.activity.zoomView.setVisibility(View.VISIBLE);
                    }
                    if ((this.handler.activity.speedPanel != null) && (PreferenceManager.getDefaultSharedPreferences(this.handler.activity).getBoolean("preference_video_speed_value", false))) {
                        this.handler.activity.speedPanel.setVisibility(View.VISIBLE);
                    }
                    if (!this.handler.activity.isRecording) {
                        FunnyCameraActivity.toggleGrid(this.handler.activity);
                    }
                    if (this.handler.activity.isFocusLocked) {
                        this.handler.activity.zoomBar.setVisibility(View.GONE);
                        this.handler.activity.resetCountdown();
                        this.handler.activity.cameraSession.setZoom(0);
                    }
                    break;
                case 2:
                    // Indices 2 and 3 show the bottom bar and always hide the speed panel. Index 2
                    // shows focusView while index 3 hides it.
                    this.handler.activity.bottomBar.setVisibility(View.VISIBLE);
                    this.handler.activity.hideOptionPanels();
                    this.handler.activity.refreshControls();
                    if (this.handler.activity.canShowPanel()) {
                        this.handler.activity.showPanel();
                    }
                    if (this.handler.activity.focusView != null) {
                        this.handler.activity.focusView.setVisibility(View.VISIBLE);
                    }
                    if ((this.handler.activity.zoomView != null) && (!this.handler.activity.isLocked)) {
                        this.handler.activity.zoomView.setVisibility(View.VISIBLE);
                    }
                    if (this.handler.activity.speedPanel != null) {
                        this.handler.activity.speedPanel.setVisibility(View.GONE);
                    }
                    if (this.handler.activity.isRecording) {
                        FunnyCameraActivity.toggleGrid(this.handler.activity);
                    }
                    break;
                case 3:
                    this.handler.activity.bottomBar.setVisibility(View.VISIBLE);
                    this.handler.activity.hideOptionPanels();
                    this.handler.activity.refreshControls();
                    if (this.handler.activity.canShowPanel()) {
                        this.handler.activity.showPanel();
                    }
                    if (this.handler.activity.focusView != null) {
                        this.handler.activity.focusView.setVisibility(View.GONE);
                    }
                    if ((this.handler.activity.zoomView != null) && (!this.handler.activity.isLocked)) {
                        this.handler.activity.zoomView.setVisibility(View.VISIBLE);
                    }
                    if (this.handler.activity.speedPanel != null) {
                        this.handler.activity.speedPanel.setVisibility(View.GONE);
                    }
                    if (this.handler.activity.isRecording) {
                        FunnyCameraActivity.toggleGrid(this.handler.activity);
                    }
                    break;
                case 4:
                    // Index 4 skips refreshControls and showPanel, so the panels stay hidden after
                    // hideOptionPanels.
                    this.handler.activity.bottomBar.setVisibility(View.GONE);
                    this.handler.activity.hideOptionPanels();
                    if (this.handler.activity.focusView != null) {
                        this.handler.activity.focusView.setVisibility(View.GONE);
                    }
                    if ((this.handler.activity.zoomView != null) && (!this.handler.activity.isLocked)) {
                        this.handler.activity.zoomView.setVisibility(View.VISIBLE);
                    }
                    if (this.handler.activity.speedPanel != null) {
                        this.handler.activity.speedPanel.setVisibility(View.GONE);
                    }
                    if (this.handler.activity.isRecording) {
                        FunnyCameraActivity.toggleGrid(this.handler.activity);
                    }
                    break;
                case 5:
                    // Index 5 hides the bottom bar unconditionally and then again behind a null
                    // check.
                    this.handler.activity.bottomBar.setVisibility(View.GONE);
                    this.handler.activity.hideOptionPanels();
                    this.handler.activity.refreshControls();
                    if (this.handler.activity.focusView != null) {
                        this.handler.activity.focusView.setVisibility(View.GONE);
                    }
                    if (this.handler.activity.bottomBar != null) {
                        this.handler.activity.bottomBar.setVisibility(View.GONE);
                    }
                    if (this.handler.activity.zoomView != null) {
                        // INVISIBLE rather than GONE keeps the zoom view's layout space. Unlike
                        // the other cases this ignores isLocked.
                        this.handler.activity.zoomView.setVisibility(View.INVISIBLE);
                    }
                    if (this.handler.activity.speedPanel != null) {
                        this.handler.activity.speedPanel.setVisibility(View.GONE);
                    }
                    if (this.handler.activity.flashButton != null) {
                        // Index 5 always shows the plain flash-off icon.
                        this.handler.activity.flashButton.setImageResource(R.drawable.ic_flash_off);
                    }
                    if (this.handler.activity.isRecording) {
                        FunnyCameraActivity.toggleGrid(this.handler.activity);
                    }
                    break;
            }

            IndicatorState.getSelectedIndex();
            // A zero delay still queues the switch as a separate message on uiHandler's looper
            // instead of running it inside this call.
            this.handler.activity.uiHandler.postDelayed(new FunnyCameraHandler$3$1(this, currentState), 0L);
        }
    }
}
