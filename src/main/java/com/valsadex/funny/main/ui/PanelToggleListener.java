/*
 * Click handler that flips the effect panel's visibility; any state other than VISIBLE, including
 * GONE, makes it visible on the next click.
 */
package com.valsadex.funny.main.ui;

import android.view.View;

final class PanelToggleListener implements android.view.View.OnClickListener {
    final FunnyCameraActivity outer;

    PanelToggleListener(FunnyCameraActivity activity) {
        outer = activity;
    }

    @Override
    public final void onClick(View view) {
        if (outer.effectPanel.getVisibility() == View.VISIBLE) {
            outer.effectPanel.setVisibility(View.INVISIBLE);
        } else {
            outer.effectPanel.setVisibility(View.VISIBLE);
        }
    }
}
