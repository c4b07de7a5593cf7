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
        // Clicks do nothing while the process is reported busy.
        if (DoubleClickUtils.isFastDoubleClick(FunnyCameraApp.processName)) return;
        outer.slideBack();
        if (outer.isPanelShowing()) outer.hidePanel();
        outer.hideTips();
        outer.effectBar.setVisibility(4);
        outer.zoomBar.setVisibility(4);
        outer.flashBar.setVisibility(4);
        outer.topBar.setVisibility(0);
        outer.modeBar.setVisibility(4);
        FunnyCameraActivity.updateCameraUi(outer);
        outer.gridBar.setVisibility(4);
        outer.timerBar.setVisibility(0);
        FunnyCameraActivity.updateFilterUi(outer);
        // Portrait shows videoTimeLayout and hides timeLayout; video mode alone only hides
        // timeLayout, roughly reversing FilterButtonListener.
        if (outer.isPortrait) {
            outer.videoTimeLayout.setVisibility(0);
            outer.timeLayout.setVisibility(4);
        } else if (outer.isVideoMode) {
            outer.timeLayout.setVisibility(4);
        }
    }
}
