/*
 * Debounced share click handler. When the activity's facebookInstalled flag is set, it calls
 * shareToApp with a fixed app package id; otherwise it shows a short "not installed" toast, and
 * either way it stamps lastClickTime.
 */
package com.valsadex.funny.singleselector;

import android.view.View;
import android.widget.Toast;

import com.base.common.toast.ToastUtils;

final class ShowProductionImageActivity$8
        implements View.OnClickListener {

    final ShowProductionImageActivity activity;

    ShowProductionImageActivity$8(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (System.currentTimeMillis() - activity.lastClickTime > 500L) {
            if (activity.facebookInstalled) {
                activity.shareToApp("com.facebook.katana");
            } else {
                // Any exception from building or showing the toast is dropped, so the
                // lastClickTime stamp below still runs.
                try {
                    ToastUtils.makeText(activity, "You have not installed this app", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
            activity.lastClickTime = System.currentTimeMillis();
        }
    }
}
