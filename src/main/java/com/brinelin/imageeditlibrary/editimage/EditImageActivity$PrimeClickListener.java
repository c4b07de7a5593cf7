/*
 * Handles a click by sending a "show_prime_view" broadcast through LocalBroadcastManager. Only
 * receivers registered in this app's process for that action receive it.
 */
package com.brinelin.imageeditlibrary.editimage;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

final class EditImageActivity$PrimeClickListener implements View.OnClickListener{
    final EditImageActivity editActivity;

    EditImageActivity$PrimeClickListener(EditImageActivity editImageActivity) {
        this.editActivity = editImageActivity;
    }

    @Override
    public final void onClick(View v) {
        LocalBroadcastManager.getInstance(editActivity).sendBroadcast(new Intent("show_prime_view"));
    }
}
