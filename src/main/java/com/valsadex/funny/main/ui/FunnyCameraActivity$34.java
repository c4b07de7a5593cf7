/*
 * Handles taps in the more menu by position: 0 opens camera settings, 1 to 13 each hand the
 * activity to a static helper, and any other position is ignored.
 */
package com.valsadex.funny.main.ui;

import android.content.Intent;

import com.valsadex.funny.R;
import com.valsadex.funny.main.ui.adapter.MoreAdapter;
import com.valsadex.funny.main.util.ScreenUtil;

final class FunnyCameraActivity$34 implements MoreAdapter.OnMoreItemClickListener {
    final FunnyCameraActivity host;

    FunnyCameraActivity$34(FunnyCameraActivity host) {
        this.host = host;
    }

    @Override
    public final void onItemClick(int position) {
        switch (position) {
            case 0:
                final FunnyCameraActivity act = host;
                // An open panel is closed and the camera released before leaving for settings; the
                // release comes before the settingsValue check, so it runs even when no settings
                // screen starts.
                if (act.isPanelOpen()) {
                    act.closePanel();
                }
                act.releaseCamera();
                if (!ScreenUtil.isEmpty(act.settingsValue)) {
                    Intent intent = new Intent(act,
                            CameraSettingsActivity.class);
                    // The settings screen receives the current camera facing and whether collage
                    // mode is on.
                    intent.putExtra("isCameraFacingFront",
                            act.cameraSession.isFrontCamera);
                    intent.putExtra("isCollageMode", act.isCollageMode);
                    // If a settings activity is already in the task, the activities above it are
                    // cleared instead of a second copy being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    act.startActivity(intent);
                    // activity_in is the enter animation; 0 gives the exit no animation.
                    act.overridePendingTransition(R.anim.activity_in, 0);
                }
                break;
            case 1:
                // Each remaining case only forwards the activity to a static helper and does
                // nothing else here.
                FunnyCameraActivity.toggleFilterPanel(host);
                break;
            case 2:
                FunnyCameraActivity.toggleFaceBeauty(host);
                break;
            case 3:
                FunnyCameraActivity.toggleTimer(host);
                break;
            case 4:
                FunnyCameraActivity.toggleHdr(host);
                break;
            case 5:
                FunnyCameraActivity.toggleGrid(host);
                break;
            case 6:
                FunnyCameraActivity.toggleMirror(host);
                break;
            case 7:
                FunnyCameraActivity.toggleSound(host);
                break;
            case 8:
                FunnyCameraActivity.toggleLocation(host);
                break;
            case 9:
                FunnyCameraActivity.showHelp(host);
                break;
            case 10:
                FunnyCameraActivity.showAbout(host);
                break;
            case 11:
                FunnyCameraActivity.openGallery(host);
                break;
            case 12:
                FunnyCameraActivity.openShare(host);
                break;
            case 13:
                FunnyCameraActivity.openFeedback(host);
                break;
        }
    }
}
