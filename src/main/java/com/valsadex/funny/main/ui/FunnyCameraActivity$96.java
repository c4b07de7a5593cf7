/*
 * Click handler that first resets camera focus when a controller exists. Unless the click is a
 * fast repeat, it then hides the tip view, removes pending what=273 messages from the UI handler
 * and records the click time.
 */
package com.valsadex.funny.main.ui;

import android.view.View;

import com.valsadex.funny.main.camera.CameraController;
import com.valsadex.funny.main.util.DoubleClickUtils;

final class FunnyCameraActivity$96 implements View.OnClickListener {
    final FunnyCameraActivity mainActivity;
    
    FunnyCameraActivity$96(final FunnyCameraActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
    
    @Override
    public final void onClick(final View focusView) {
        if (this.mainActivity.cameraSession != null) {
            final CameraController cameraController = this.mainActivity.cameraSession.cameraController;
            if (cameraController != null) {
                // Focus is reset before the double-click check, so even a rejected fast repeat
                // still resets focus.
                cameraController.resetFocus();
            }
        }
        if (DoubleClickUtils.isFastDoubleClick(this.mainActivity.clickView)) {
            return;
        }
        this.mainActivity.tipView.setVisibility(View.GONE);
        // Removing queued 273 messages keeps a delayed message from acting after the tip has been
        // hidden here.
        this.mainActivity.uiHandler.removeMessages(273);
        // Wall-clock milliseconds of this accepted click.
        this.mainActivity.lastClickTime = System.currentTimeMillis();
        final FunnyCameraActivity mainActivity = this.mainActivity;
    }
}
