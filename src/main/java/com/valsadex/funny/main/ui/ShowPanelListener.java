/*
 * Click handler that returns the camera screen to its top bar and timer bar layout. It slides
 * back, closes any panel and tips, hides the effect, zoom, flash, mode and grid bars, and
 * refreshes camera and filter UI through static activity helpers.
 */
package com.valsadex.funny.main.ui;

import com.valsadex.funny.main.util.DoubleClickUtils;
import android.view.View;

import com.valsadex.funny.main.util.CameraFormatUtils;

final class ShowPanelListener implements View.OnClickListener {
    final FunnyCameraActivity outer;

    ShowPanelListener(FunnyCameraActivity activity) {
        outer = activity;
    }

    @Override
    public final void onClick(View view) {
        if (DoubleClickUtils.isFastDoubleClick(FunnyCameraApp.processName)) return;
        outer.slideBack();
        if (outer.isPanelShowing()) outer.hidePanel();
        outer.hideTips();
        outer.effectBar.setVisibility(View.INVISIBLE);
        outer.zoomBar.setVisibility(View.INVISIBLE);
        outer.flashBar.setVisibility(View.INVISIBLE);
        outer.topBar.setVisibility(View.VISIBLE);
        outer.modeBar.setVisibility(View.INVISIBLE);
        FunnyCameraActivity.updateCameraUi(outer);
        outer.gridBar.setVisibility(View.INVISIBLE);
        outer.timerBar.setVisibility(View.VISIBLE);
        FunnyCameraActivity.updateFilterUi(outer);
        // Portrait takes precedence over video mode: it shows videoTimeLayout and hides
        // timeLayout, while non-portrait video mode only hides timeLayout.
        if (outer.isPortrait) {
            outer.videoTimeLayout.setVisibility(View.VISIBLE);
            outer.timeLayout.setVisibility(View.INVISIBLE);
        } else if (outer.isVideoMode) {
            outer.timeLayout.setVisibility(View.INVISIBLE);
        }
    }
}
