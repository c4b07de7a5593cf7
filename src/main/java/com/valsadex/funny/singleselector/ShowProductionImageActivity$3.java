package com.valsadex.funny.singleselector;

import android.view.View;

final class ShowProductionImageActivity$3
        implements View.OnClickListener {

    final ShowProductionImageActivity activity;

    ShowProductionImageActivity$3(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The shared activity helper runs before the first promo view is hidden.
        ShowProductionImageActivity.access$5300(activity);
        // GONE rather than INVISIBLE, so the view also stops taking layout space.
        activity.promoViewOne.setVisibility(View.GONE);
    }
}
