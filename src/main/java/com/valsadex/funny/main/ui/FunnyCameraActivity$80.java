/*
 * Reacts to the mode indicator: onIndicatorSelected reconfigures the shared activity's views,
 * grid, ratio and capture mode for indices 0 to 5, and onIndicatorTap refreshes the preview or
 * posts a message to uiHandler. Both methods do nothing while the static IndicatorState.isEnabled
 * is false, and an index outside 0 to 5 matches no case and changes nothing. Each selection branch
 * sets the ratio, calls one enter...Mode method on the activity and then writes the static
 * FunnyCameraApp.isTapToRecordMode and isHoldToRecordMode flags, so code that reads those flags
 * sees the most recent selection. Several branches read IndicatorState.getSelectedIndex() instead
 * of the index passed in.
 */
package com.valsadex.funny.main.ui;

import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.valsadex.funny.R;
import com.valsadex.funny.main.indicator.IndicatorState;
import com.valsadex.funny.main.indicator.IndicatorView;

/**
 * Keeps only the activity reference, so every field read or written below belongs to that one
 * FunnyCameraActivity, and these callbacks share all view and mode state with the activity's own
 * code.
 */
final class FunnyCameraActivity$80 implements IndicatorView.ModeListener {
    final FunnyCameraActivity activity;

    FunnyCameraActivity$80(FunnyCameraActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * The index i picks the mode. The whole method is skipped while IndicatorState.isEnabled is
     * false, and FunnyCameraActivity$81$2 sets it false 350 ms after a scroll settles.
     */
    @Override
    public final void onIndicatorSelected(int i) {
        if (IndicatorState.isEnabled) {
            switch (i) {
                // Indices 0 and 1 run the same view setup. They differ only in the final
                // enterRecordMode() or enterVideoMode() call and in the two FunnyCameraApp flags. Change
                // both branches together.
                case 0: {
                    // Only indices 0 and 1 click the shutter button, and they do it first, so its
                    // click listener runs before any view below is changed.
                    this.activity.shutterButton.performClick();
                    // The bottom bar is hidden in modes 0, 1, 4 and 5 and shown in modes 2 and 3.
                    this.activity.bottomBar.setVisibility(View.GONE);
                    // hideOptionPanels() runs in all six branches, and refreshControls() runs in
                    // every branch except index 4.
                    this.activity.hideOptionPanels();
                    this.activity.refreshControls();
                    // showPanel() is reached only in modes 0 to 3, and only when canShowPanel()
                    // returns true. Modes 4 and 5 never call it.
                    if (this.activity.canShowPanel()) {
                        this.activity.showPanel();
                    }

                    if (this.activity.topBar != null) {
                        this.activity.topBar.setVisibility(View.VISIBLE);
                    }

                    // The timer view is shown only in mode 2, and every other mode hides it with
                    // GONE.
                    if (this.activity.timerView != null) {
                        this.activity.timerView.setVisibility(View.GONE);
                    }

                    // When isLocked is true, the thumbnail's visibility is left as it was, not
                    // hidden. Mode 5 instead makes it INVISIBLE whatever isLocked holds.
                    if (this.activity.thumbnailView != null && !this.activity.isLocked) {
                        this.activity.thumbnailView.setVisibility(View.VISIBLE);
                    }

                    // The speed panel appears only when the default shared preference
                    // preference_video_speed_value is true, and false is used when the key is
                    // unset. If the preference is false, the panel keeps its current visibility
                    // here, while modes 2 to 5 always set it to GONE.
                    if (this.activity.speedPanel != null &&
                            PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("preference_video_speed_value",
                                    false)) {
                        this.activity.speedPanel.setVisibility(View.VISIBLE);
                    }

                    // Every mode resets the flash icon, and mode 4 uses the food flash icon
                    // instead of ic_flash_off.
                    if (this.activity.flashButton != null) {
                        this.activity.flashButton.setImageResource(R.drawable.ic_flash_off);
                    }

                    // In modes 0 and 1, toggleGrid runs only when the grid is not shown. In
                    // modes 2 to 5 it runs only when the grid is shown.
                    if (!this.activity.isGridShown) {
                        FunnyCameraActivity.toggleGrid(this.activity);
                    }

                    // Only indices 0 and 1 check isCountdown. The countdown view is hidden and
                    // reset before cameraSession.setMode(0), and the block is skipped when no
                    // countdown is active.
                    if (this.activity.isCountdown) {
                        this.activity.countdownView.setVisibility(View.GONE);
                        this.activity.resetCountdown();
                        this.activity.cameraSession.setMode(0);
                    }

                    // In burst mode the camera is closed before restartPreview() runs. The three
                    // calls after it run whenever burst mode is set.
                    if (this.activity.isBurstMode) {
                        if (this.activity.isBurstMode) {
                            this.activity.cameraSession.close();
                            this.activity.restartPreview();
                        }

                        // For example, with the grid hidden and burst mode on, toggleGrid runs
                        // both in the grid check above and here, so the grid is toggled twice in
                        // one selection.
                        this.activity.stopBurst();
                        this.activity.resetBurstUi();
                        FunnyCameraActivity.toggleGrid(this.activity);
                    }

                    // In indices 0 and 1 the ratio passed to setRatio comes from currentVideoRatio(),
                    // not from a fixed string.
                    this.activity.setRatio(this.activity.currentVideoRatio());
                    // In every branch setRatio runs before the enter...Mode call, so each
                    // mode-entry method is called after the ratio for its mode has been set.
                    this.activity.enterRecordMode();
                    // Index 0 sets isHoldToRecordMode true and isTapToRecordMode false, and index 1
                    // does the reverse. Every other index clears both.
                    FunnyCameraApp.isHoldToRecordMode = true;
                    FunnyCameraApp.isTapToRecordMode = false;
                    break;
                }

                // Index 1 repeats index 0's setup but has no isBurstMode block, then calls
                // enterVideoMode() and sets isTapToRecordMode.
                case 1: {
                    this.activity.shutterButton.performClick();
                    this.activity.bottomBar.setVisibility(View.GONE);
                    this.activity.hideOptionPanels();
                    this.activity.refreshControls();
                    if (this.activity.canShowPanel()) {
                        this.activity.showPanel();
                    }

                    if (this.activity.topBar != null) {
                        this.activity.topBar.setVisibility(View.VISIBLE);
                    }

                    if (this.activity.timerView != null) {
                        this.activity.timerView.setVisibility(View.GONE);
                    }

                    if (this.activity.thumbnailView != null && !this.activity.isLocked) {
                        this.activity.thumbnailView.setVisibility(View.VISIBLE);
                    }

                    if (this.activity.speedPanel != null &&
                            PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("preference_video_speed_value",
                                    false)) {
                        this.activity.speedPanel.setVisibility(View.VISIBLE);
                    }

                    if (this.activity.flashButton != null) {
                        this.activity.flashButton.setImageResource(R.drawable.ic_flash_off);
                    }

                    if (!this.activity.isGridShown) {
                        FunnyCameraActivity.toggleGrid(this.activity);
                    }

                    if (this.activity.isCountdown) {
                        this.activity.countdownView.setVisibility(View.GONE);
                        this.activity.resetCountdown();
                        this.activity.cameraSession.setMode(0);
                    }

                    this.activity.setRatio(this.activity.currentVideoRatio());
                    this.activity.enterVideoMode();
                    FunnyCameraApp.isTapToRecordMode = true;
                    FunnyCameraApp.isHoldToRecordMode = false;
                    break;
                }

                // Mode 2 is the only mode that shows both the bottom bar and the timer view. The
                // speed panel is hidden, and the zoom view is made INVISIBLE, which keeps its
                // layout space.
                case 2: {
                    this.activity.bottomBar.setVisibility(View.VISIBLE);
                    this.activity.hideOptionPanels();
                    this.activity.refreshControls();
                    if (this.activity.canShowPanel()) {
                        this.activity.showPanel();
                    }

                    if (this.activity.topBar != null) {
                        this.activity.topBar.setVisibility(View.VISIBLE);
                    }

                    if (this.activity.timerView != null) {
                        this.activity.timerView.setVisibility(View.VISIBLE);
                    }

                    if (this.activity.thumbnailView != null && !this.activity.isLocked) {
                        this.activity.thumbnailView.setVisibility(View.VISIBLE);
                    }

                    if (this.activity.speedPanel != null) {
                        this.activity.speedPanel.setVisibility(View.GONE);
                    }

                    if (this.activity.zoomView != null) {
                        this.activity.zoomView.setVisibility(View.INVISIBLE);
                    }

                    // The side controls follow the stored IndicatorState.getSelectedIndex(), not the index
                    // being selected. They are hidden only when that mode is 5.
                    if (IndicatorState.getSelectedIndex() != 5) {
                        this.activity.leftControl.setVisibility(View.VISIBLE);
                        this.activity.rightControl.setVisibility(View.VISIBLE);
                    }
                    else {
                        this.activity.leftControl.setVisibility(View.INVISIBLE);
                        this.activity.rightControl.setVisibility(View.INVISIBLE);
                    }

                    // settingValues entry 12 holds the night setting. The night button is shown
                    // only for the exact string night_on. Any other value, including the night_off
                    // or night_useless written by FunnyCameraActivity$81, hides it with GONE.
                    if (this.activity.settingValues.get(12).equals("night_on")) {
                        this.activity.nightButton.setVisibility(View.VISIBLE);
                    }
                    else {
                        this.activity.nightButton.setVisibility(View.GONE);
                    }

                    if (this.activity.flashButton != null) {
                        this.activity.flashButton.setImageResource(R.drawable.ic_flash_off);
                    }

                    if (this.activity.isGridShown) {
                        FunnyCameraActivity.toggleGrid(this.activity);
                    }

                    // The static isFullScreenRatio chooses between fs and 4x3. For example, when
                    // it is true this passes fs, and FunnyCameraActivity$81$2 later sets
                    // previewLayout to 16f / 9f for index 2.
                    if (FunnyCameraActivity.isFullScreenRatio) {
                        this.activity.setRatio("fs");
                    }
                    else {
                        this.activity.setRatio("4x3");
                    }

                    this.activity.enterPhotoMode();
                    FunnyCameraApp.isTapToRecordMode = false;
                    FunnyCameraApp.isHoldToRecordMode = false;
                    break;
                }

                // Mode 3 runs mode 2's view setup with the timer view hidden, then adds the
                // front-facing block, a fixed 1x1 ratio and enterSquareMode().
                case 3: {
                    this.activity.bottomBar.setVisibility(View.VISIBLE);
                    this.activity.hideOptionPanels();
                    this.activity.refreshControls();
                    if (this.activity.canShowPanel()) {
                        this.activity.showPanel();
                    }

                    if (this.activity.topBar != null) {
                        this.activity.topBar.setVisibility(View.VISIBLE);
                    }

                    if (this.activity.timerView != null) {
                        this.activity.timerView.setVisibility(View.GONE);
                    }

                    if (this.activity.thumbnailView != null && !this.activity.isLocked) {
                        this.activity.thumbnailView.setVisibility(View.VISIBLE);
                    }

                    if (this.activity.speedPanel != null) {
                        this.activity.speedPanel.setVisibility(View.GONE);
                    }

                    if (this.activity.zoomView != null) {
                        this.activity.zoomView.setVisibility(View.INVISIBLE);
                    }

                    if (IndicatorState.getSelectedIndex() != 5) {
                        this.activity.leftControl.setVisibility(View.VISIBLE);
                        this.activity.rightControl.setVisibility(View.VISIBLE);
                    }
                    else {
                        this.activity.leftControl.setVisibility(View.INVISIBLE);
                        this.activity.rightControl.setVisibility(View.INVISIBLE);
                    }

                    if (this.activity.settingValues.get(12).equals("night_on")) {
                        this.activity.nightButton.setVisibility(View.VISIBLE);
                    }
                    else {
                        this.activity.nightButton.setVisibility(View.GONE);
                    }

                    // This block runs after the night and side-control steps, so on a front-facing
                    // camera it overrides them. The night button ends up GONE even when night_on
                    // is set, and the side controls and top bar end up VISIBLE even when the
                    // stored index is 5.
                    if (this.activity.isFrontFacing()) {
                        this.activity.nightButton.setVisibility(View.GONE);
                        this.activity.cameraSession.cancelAutoFocus();
                        this.activity.leftControl.setVisibility(View.VISIBLE);
                        this.activity.topBar.setVisibility(View.VISIBLE);
                        this.activity.rightControl.setVisibility(View.VISIBLE);
                        // The front flash button is made clickable and frontFlashValue set to
                        // front_flash_off only when cameraSession is non-null and reports
                        // isFrontCamera. resetFrontFlash() below runs whenever isFrontFacing()
                        // returned true.
                        if (this.activity.cameraSession != null && this.activity.cameraSession.isFrontCamera) {
                            this.activity.frontFlashButton.setClickable(true);
                            this.activity.frontFlashButton.setImageResource(R.drawable.ic_flash_off);
                            this.activity.frontFlashValue = "front_flash_off";
                        }

                        this.activity.resetFrontFlash();
                    }

                    if (this.activity.flashButton != null) {
                        this.activity.flashButton.setImageResource(R.drawable.ic_flash_off);
                    }

                    if (this.activity.isGridShown) {
                        FunnyCameraActivity.toggleGrid(this.activity);
                    }

                    // The fixed 1x1 ratio is the same one that onIndicatorTap checks with
                    // supportsRatio for index 3.
                    this.activity.setRatio("1x1");
                    this.activity.enterSquareMode();
                    FunnyCameraApp.isTapToRecordMode = false;
                    FunnyCameraApp.isHoldToRecordMode = false;
                    break;
                }

                // Mode 4 skips refreshControls(), canShowPanel() and the night check, and uses the
                // same front-facing block as mode 3.
                case 4: {
                    this.activity.bottomBar.setVisibility(View.GONE);
                    this.activity.hideOptionPanels();
                    if (this.activity.topBar != null) {
                        this.activity.topBar.setVisibility(View.VISIBLE);
                    }

                    if (this.activity.timerView != null) {
                        this.activity.timerView.setVisibility(View.GONE);
                    }

                    if (this.activity.thumbnailView != null && !this.activity.isLocked) {
                        this.activity.thumbnailView.setVisibility(View.VISIBLE);
                    }

                    if (this.activity.speedPanel != null) {
                        this.activity.speedPanel.setVisibility(View.GONE);
                    }

                    if (this.activity.isFrontFacing()) {
                        this.activity.nightButton.setVisibility(View.GONE);
                        this.activity.cameraSession.cancelAutoFocus();
                        this.activity.leftControl.setVisibility(View.VISIBLE);
                        this.activity.topBar.setVisibility(View.VISIBLE);
                        this.activity.rightControl.setVisibility(View.VISIBLE);
                        if (this.activity.cameraSession != null && this.activity.cameraSession.isFrontCamera) {
                            this.activity.frontFlashButton.setClickable(true);
                            this.activity.frontFlashButton.setImageResource(R.drawable.ic_flash_off);
                            this.activity.frontFlashValue = "front_flash_off";
                        }

                        this.activity.resetFrontFlash();
                    }

                    // These lines run after the front-facing block, so in mode 4 the side controls
                    // always end up INVISIBLE and the zoom view VISIBLE, even on a front-facing
                    // camera.
                    this.activity.zoomView.setVisibility(View.VISIBLE);
                    this.activity.leftControl.setVisibility(View.INVISIBLE);
                    this.activity.rightControl.setVisibility(View.INVISIBLE);
                    this.activity.flashButton.setImageResource(R.drawable.ic_food_flash_off);
                    if (this.activity.isGridShown) {
                        FunnyCameraActivity.toggleGrid(this.activity);
                    }

                    // Mode 4 sets 4x3 here. When index 4 is the stored mode,
                    // FunnyCameraActivity$81$2 calls resetRatio() and, if isFullScreenRatio is
                    // true, sets the preview to 4f / 3f.
                    this.activity.setRatio("4x3");
                    this.activity.enterFoodMode();
                    FunnyCameraApp.isTapToRecordMode = false;
                    FunnyCameraApp.isHoldToRecordMode = false;
                    break;
                }

                // Mode 5 hides the top bar and the timer, makes the thumbnail and zoom view
                // INVISIBLE, then shows the pro layouts before enterProMode().
                case 5: {
                    this.activity.bottomBar.setVisibility(View.GONE);
                    this.activity.hideOptionPanels();
                    this.activity.refreshControls();
                    if (this.activity.topBar != null) {
                        this.activity.topBar.setVisibility(View.GONE);
                    }

                    if (this.activity.timerView != null) {
                        this.activity.timerView.setVisibility(View.GONE);
                    }

                    if (this.activity.thumbnailView != null) {
                        this.activity.thumbnailView.setVisibility(View.INVISIBLE);
                    }

                    if (this.activity.speedPanel != null) {
                        this.activity.speedPanel.setVisibility(View.GONE);
                    }

                    if (this.activity.zoomView != null) {
                        this.activity.zoomView.setVisibility(View.INVISIBLE);
                    }

                    if (IndicatorState.getSelectedIndex() != 5) {
                        this.activity.leftControl.setVisibility(View.VISIBLE);
                        this.activity.rightControl.setVisibility(View.VISIBLE);
                    }
                    else {
                        this.activity.leftControl.setVisibility(View.INVISIBLE);
                        this.activity.rightControl.setVisibility(View.INVISIBLE);
                    }

                    if (this.activity.settingValues.get(12).equals("night_on")) {
                        this.activity.nightButton.setVisibility(View.VISIBLE);
                    }
                    else {
                        this.activity.nightButton.setVisibility(View.GONE);
                    }

                    if (this.activity.flashButton != null) {
                        this.activity.flashButton.setImageResource(R.drawable.ic_flash_off);
                    }

                    if (this.activity.topBar != null) {
                        this.activity.topBar.setVisibility(View.GONE);
                    }

                    if (this.activity.isGridShown) {
                        FunnyCameraActivity.toggleGrid(this.activity);
                    }

                    ((RelativeLayout) this.activity.findViewById(R.id.pro_mode)).animate().alpha(1f).setDuration(0).start();
                    // With setDuration(0), the alpha animations on pro_mode, proSettingsBar and
                    // proOptionsLayout reach full opacity without a visible fade.
                    this.activity.proSettingsBar.animate().alpha(1f).setDuration(0).start();
                    this.activity.proOptionsLayout.animate().alpha(1f).setDuration(0).start();
                    this.activity.setRatio("4x3");
                    this.activity.enterProMode();
                    FunnyCameraApp.isTapToRecordMode = false;
                    FunnyCameraApp.isHoldToRecordMode = false;
                    break;
                }
            }
        }
    }

    /**
     * Uses the same isEnabled gate as onIndicatorSelected. Indices 0 and 1 post a message to
     * uiHandler, indices 2 to 5 call refreshPreview(), and index 3 first records whether the
     * square ratio is supported.
     */
    @Override
    public final void onIndicatorTap(int i) {
        if (IndicatorState.isEnabled) {
            switch (i) {
                case 0: {
                    // Message.obtain() takes a Message from the shared pool, and sendMessage
                    // queues it, so uiHandler handles what = 1 later and not during this call. If
                    // the message is still queued, removeCallbacksAndMessages(null) in
                    // FunnyCameraActivity$81$2 drops it.
                    Message message = Message.obtain();
                    message.what = 1;
                    this.activity.uiHandler.sendMessage(message);
                    break;
                }

                case 1: {
                    Message message = Message.obtain();
                    message.what = 1;
                    this.activity.uiHandler.sendMessage(message);
                    break;
                }

                case 2: {
                    if (FunnyCameraActivity.isFullScreenRatio) {
                        this.activity.refreshPreview();
                        break;
                    }

                    this.activity.refreshPreview();
                    break;
                }

                case 3: {
                    // Index 3 records whether "1x1" is supported in
                    // FunnyCameraApp.isSquareRatioSupported before the preview refresh.
                    if (!this.activity.cameraSession.supportsRatio("1x1")) {
                        FunnyCameraApp.isSquareRatioSupported = false;
                    }
                    else {
                        FunnyCameraApp.isSquareRatioSupported = true;
                    }
                }
                // falls through: the preview is refreshed as well

                case 5: {
                    // Index 5 reaches this directly, and index 3 reaches it after setting
                    // isSquareRatioSupported.
                    this.activity.refreshPreview();
                    break;
                }

                case 4: {
                    this.activity.refreshPreview();
                    break;
                }
            }
        }
    }
}
