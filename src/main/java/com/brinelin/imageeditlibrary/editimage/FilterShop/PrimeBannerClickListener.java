/*
 * Sends a local show_prime_view broadcast when FilterShopActivity's prime banner is tapped,
 * leaving the activity itself open.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

final class PrimeBannerClickListener implements View.OnClickListener {

    private final FilterShopActivity filterActivity;

    PrimeBannerClickListener(FilterShopActivity filterShopActivity) {
        this.filterActivity = filterShopActivity;
    }

    @Override
    public void onClick(View view) {
        LocalBroadcastManager.getInstance(this.filterActivity).sendBroadcast(new Intent("show_prime_view"));
        FilterShopActivity activity = this.filterActivity;
    }
}
