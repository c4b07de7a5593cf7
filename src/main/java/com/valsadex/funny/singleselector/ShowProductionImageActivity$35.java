/*
 * Click listener that sends the same local "show_prime_view" broadcast as
 * ShowProductionImageActivity$34, but without the 500 ms debounce, so each tap sends one broadcast
 * and lastClickTime is left untouched.
 */
package com.valsadex.funny.singleselector;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

final class ShowProductionImageActivity$35 implements View.OnClickListener {

    final ShowProductionImageActivity activity;

    ShowProductionImageActivity$35(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("show_prime_view"));

    }
}
