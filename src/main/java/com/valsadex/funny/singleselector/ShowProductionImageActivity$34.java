/*
 * Debounced click listener that sends a "show_prime_view" broadcast through LocalBroadcastManager
 * and then stamps the shared lastClickTime. The broadcast stays inside the app process, and
 * whichever receiver is registered for that action handles it.
 */
package com.valsadex.funny.singleselector;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

final class ShowProductionImageActivity$34 implements View.OnClickListener {

    final ShowProductionImageActivity activity;

    ShowProductionImageActivity$34(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (System.currentTimeMillis() - activity.lastClickTime > 500L) {

            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("show_prime_view"));

            activity.lastClickTime = System.currentTimeMillis();
        }
    }
}
