/*
 * Closes the given dialog and then shows an interstitial for the activity's output path. Only when
 * TextChecks.isEmpty is true for the package name does it read the interval preference and draw
 * from the activity's shared adRandom. If the draw hits zero and neither the remove-ad nor the
 * monthly-prime flag is set, it stores the current time under ad_request_edit_time. Every branch
 * ends in the same AdHelper.showInterstitial call.
 */
package com.brinelin.imageeditlibrary.editimage;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;

import com.base.common.check.TextChecks;
import com.base.common.helper.AdHelper;

final class EditImageActivity$ProceedListener implements View.OnClickListener{
    final Dialog dialog;
    final EditImageActivity editActivity;

    EditImageActivity$ProceedListener(EditImageActivity activity, Dialog dialog) {
        this.editActivity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        if (TextChecks.isEmpty(editActivity.getPackageName())) {
            // The stored string must parse as an int, or Integer.valueOf throws
            // NumberFormatException, and nextInt needs a positive bound. With the default "1",
            // nextInt(1) always returns 0. With "3", about one click in three passes this part of
            // the check.
            int intervalTimes = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(editActivity)
                    .getString("fb_show_interval_times", "1"));
            if (editActivity.adRandom.nextInt(intervalTimes) == 0
                    && !PreferenceManager.getDefaultSharedPreferences(editActivity).getBoolean("is_remove_ad", false)
                    && !PreferenceManager.getDefaultSharedPreferences(editActivity).getBoolean("is_prime_month", false)) {
                if (0 == 0 && 0 == 0 && 0 == 0) {
                    // Remember when the last ad request was made
                    long lastRequestTime = PreferenceManager.getDefaultSharedPreferences(editActivity)
                            .getLong("ad_request_edit_time", System.currentTimeMillis());
                    if ((System.currentTimeMillis() - lastRequestTime) / 1000L <= 30L) {
                        String.valueOf((System.currentTimeMillis() - lastRequestTime) / 1000L);
                    }
                    // The current time becomes the new value, so the next read measures from this
                    // click.
                    PreferenceManager.getDefaultSharedPreferences(editActivity).edit()
                            .putLong("ad_request_edit_time", System.currentTimeMillis()).apply();
                }
                AdHelper.showInterstitial(editActivity, editActivity.outputPath);
                return;
            }
            AdHelper.showInterstitial(editActivity, editActivity.outputPath);
            return;
        }
        AdHelper.showInterstitial(editActivity, editActivity.outputPath);
    }
}
