/*
 * Debounced click listener that sends a local "show_coin_system_view" broadcast through
 * LocalBroadcastManager and then stamps the shared lastClickTime, so repeat taps within 500 ms
 * send nothing.
 */
package com.valsadex.funny.singleselector;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

final class ShowProductionImageActivity$4
        implements View.OnClickListener {

    final ShowProductionImageActivity activity;

    ShowProductionImageActivity$4(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (System.currentTimeMillis() - activity.lastClickTime > 500L) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("show_coin_system_view"));
            activity.lastClickTime = System.currentTimeMillis();
        }
    }
}
