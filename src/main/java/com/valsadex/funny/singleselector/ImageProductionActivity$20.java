/*
 * Unless another guarded click happened within the last 500 ms, this click handler sends the local
 * broadcast "show_prime_view" and stamps the shared lastClickTime. Only receivers registered with
 * LocalBroadcastManager in this process get the broadcast.
 */
package com.valsadex.funny.singleselector;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

final class ImageProductionActivity$20 implements View.OnClickListener {
    final ImageProductionActivity activity;

    ImageProductionActivity$20(final ImageProductionActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        if (System.currentTimeMillis() - this.activity.lastClickTime > 500L) {
            LocalBroadcastManager.getInstance(this.activity).sendBroadcast(new Intent("show_prime_view"));
            this.activity.lastClickTime = System.currentTimeMillis();
        }
    }
}
