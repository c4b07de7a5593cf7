package com.valsadex.funny.main.ui;

import android.view.View;

import com.valsadex.funny.R;

final class PanelResetListener implements android.view.View.OnClickListener {
    final FunnyCameraActivity outer;

    PanelResetListener(FunnyCameraActivity activity) {
        outer = activity;
    }

    @Override
    public final void onClick(View view) {
        // Hides all four panels as INVISIBLE (4), clears the filter selection and restores the
        // default posture icon.
        outer.effectPanel.setVisibility(4);
        outer.stickerPanel.setVisibility(4);
        outer.beautyPanel.setVisibility(4);
        outer.filterPanel.setVisibility(4);
        outer.filterSelector.setSelectNone();
        outer.postureButton.setImageResource(R.drawable.ic_posture);
    }
}
