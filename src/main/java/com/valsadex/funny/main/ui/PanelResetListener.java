/*
 * Click handler that hides the effect, sticker, beauty and filter panels together, clears the
 * filter selector's selection and restores the default posture icon, returning the panel area to
 * its unselected state.
 */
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
        outer.effectPanel.setVisibility(View.INVISIBLE);
        outer.stickerPanel.setVisibility(View.INVISIBLE);
        outer.beautyPanel.setVisibility(View.INVISIBLE);
        outer.filterPanel.setVisibility(View.INVISIBLE);
        outer.filterSelector.setSelectNone();
        outer.postureButton.setImageResource(R.drawable.ic_posture);
    }
}
