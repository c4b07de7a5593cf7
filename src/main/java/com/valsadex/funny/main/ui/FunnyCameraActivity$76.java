/*
 * Click handler that collapses an expanded pro panel by sliding its views and hiding the overlay.
 */
package com.valsadex.funny.main.ui;

import android.view.View;

final class FunnyCameraActivity$76 implements View.OnClickListener {
    final FunnyCameraActivity activity;

    FunnyCameraActivity$76(FunnyCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The bar height is read at click time, so both views shift up by its current height; a 96
        // px bar moves them by -96 over 200 ms while fading to full opacity.
        float height = this.activity.proSettingsBar.getHeight();
        // The flag guard keeps repeated clicks from shifting the views again.
        if (this.activity.proPanelExpanded) {
            this.activity.proSettingsBar.animate().translationYBy(-height).alpha(1.0F).setDuration(200L).start();
            this.activity.proOptionsLayout.animate().translationYBy(-height).alpha(1.0F).setDuration(200L).start();
            this.activity.proOverlay.setVisibility(View.GONE);
            this.activity.proPanelExpanded = false;
        }
    }
}
