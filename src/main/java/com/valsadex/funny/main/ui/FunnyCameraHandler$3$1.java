/*
 * Switches the activity into the camera mode for the indicator index captured by its parent,
 * running as its own message on uiHandler. Indices 0 and 1 send a what-1 message to mainHandler,
 * restart the preview unless the matching lock flag is set, and enter a recording mode with the
 * FunnyCameraApp record flags set. Indices 2 to 5 stop or reset capture state as each needs, apply
 * a fixed ratio unless that mode's "set" flag is true, enter the mode and refresh the preview.
 * These cases clear both record flags. Any other index does nothing.
 */
package com.valsadex.funny.main.ui;

import android.os.Message;
import android.widget.RelativeLayout;

import com.valsadex.funny.R;

final class FunnyCameraHandler$3$1
        implements Runnable {
    final FunnyCameraHandler$3 parent;
    /**
     * Fixed at construction, so a later change of the selected index does not affect which mode
     * this instance enters.
     */
    final int state;


    FunnyCameraHandler$3$1(FunnyCameraHandler$3 o, int i) {
        parent = o;
        state = i;
    }

    @Override
    public final void run() {
        switch (state) {
            case 0:
                // The message goes out before the preview restart and mode change, so mainHandler
                // receives it whatever the lock flag says.
                Message msg = Message.obtain();
                msg.what = 1;
                parent.handler.activity.mainHandler.sendMessage(msg);
                // Case 0 tests frontLocked and case 1 tests backLocked before calling
                // restartPreview(). The two cases also set the FunnyCameraApp flags the opposite way
                // round.
                if (!parent.handler.activity.frontLocked) {
                    parent.handler.activity.restartPreview();
                }
                parent.handler.activity.enterRecordMode();
                // Hold-to-record on, tap-to-record off. Case 1 sets the reverse pair.
                FunnyCameraApp.isHoldToRecordMode = true;
                FunnyCameraApp.isTapToRecordMode = false;
                break;
            case 1:
                msg = Message.obtain();
                msg.what = 1;
                parent.handler.activity.mainHandler.sendMessage(msg);
                if (!parent.handler.activity.backLocked) {
                    parent.handler.activity.restartPreview();
                }
                parent.handler.activity.enterVideoMode();
                FunnyCameraApp.isTapToRecordMode = true;
                FunnyCameraApp.isHoldToRecordMode = false;
                break;
            case 2:
                // Capture is stopped before resetState here, while case 3 calls them in the
                // opposite order.
                if (parent.handler.activity.isCapturing()) {
                    parent.handler.activity.stopCapture();
                }
                parent.handler.activity.resetState();
                // The full-screen flag chooses "fs" or "4x3". Both branches test fsSet, so when
                // fsSet is true neither ratio is applied.
                if (FunnyCameraActivity.isFullScreenRatio) {
                    if (!parent.handler.activity.fsSet) {
                        parent.handler.activity.setRatio("fs");
                    }
                    parent.handler.activity.enterPhotoMode();
                    parent.handler.activity.refreshPreview();
                    FunnyCameraApp.isTapToRecordMode = false;
                    FunnyCameraApp.isHoldToRecordMode = false;
                } else {
                    if (!parent.handler.activity.fsSet) {
                        parent.handler.activity.setRatio("4x3");
                    }
                    parent.handler.activity.enterPhotoMode();
                    parent.handler.activity.refreshPreview();
                    FunnyCameraApp.isTapToRecordMode = false;
                    FunnyCameraApp.isHoldToRecordMode = false;
                }
                break;
            case 3:
                parent.handler.activity.resetState();
                if (parent.handler.activity.isCapturing()) {
                    parent.handler.activity.stopCapture();
                }
                // Both branches set the 1x1 ratio when oneToOneSet is false. The only difference
                // is isSquareRatioSupported, which is false when supportsRatio("1x1") returns false.
                if (!parent.handler.activity.cameraSession.supportsRatio("1x1")) {
                    FunnyCameraApp.isSquareRatioSupported = false;
                    if (!parent.handler.activity.oneToOneSet) {
                        parent.handler.activity.setRatio("1x1");
                    }
                    parent.handler.activity.enterSquareMode();
                    parent.handler.activity.refreshPreview();
                } else {
                    FunnyCameraApp.isSquareRatioSupported = true;
                    if (!parent.handler.activity.oneToOneSet) {
                        parent.handler.activity.setRatio("1x1");
                    }
                    parent.handler.activity.enterSquareMode();
                    parent.handler.activity.refreshPreview();
                }
                FunnyCameraApp.isTapToRecordMode = false;
                FunnyCameraApp.isHoldToRecordMode = false;
                break;
            case 4:
                if (parent.handler.activity.isCapturing()) {
                    parent.handler.activity.stopCapture();
                }
                // Case 4 calls clearOverlay rather than resetState. It applies "4x3" only when
                // fourThreeSet is false.
                parent.handler.activity.clearOverlay();
                if (!parent.handler.activity.fourThreeSet) {
                    parent.handler.activity.setRatio("4x3");
                }
                parent.handler.activity.enterFoodMode();
                parent.handler.activity.refreshPreview();
                FunnyCameraApp.isTapToRecordMode = false;
                FunnyCameraApp.isHoldToRecordMode = false;
                break;
            case 5:
                parent.handler.activity.resetState();
                // findViewById is cast straight to RelativeLayout. A zero duration makes the
                // pro-mode views fully opaque at once, before turnOnProModeView runs.
                RelativeLayout clickView = (RelativeLayout) parent.handler.activity.findViewById(R.id.pro_mode);
                clickView.animate().alpha(1.0F).setDuration(0L).start();
                parent.handler.activity.proSettingsBar.animate().alpha(1.0F).setDuration(0L).start();
                parent.handler.activity.proOptionsLayout.animate().alpha(1.0F).setDuration(0L).start();
                parent.handler.activity.turnOnProModeView();
                // Pro mode uses "4x3" unless proSet is already true.
                if (!parent.handler.activity.proSet) {
                    parent.handler.activity.setRatio("4x3");
                }
                parent.handler.activity.enterProMode();
                parent.handler.activity.refreshPreview();
                // As the last case, it needs no break.
                FunnyCameraApp.isTapToRecordMode = false;
                FunnyCameraApp.isHoldToRecordMode = false;
        }
    }
}
