/*
 * Debounced click handler that closes the preview. When the "notification" preference is true, it
 * broadcasts "finish_activity", finishes with activity_out, and then broadcasts
 * "start_main_activity". Otherwise it runs the same TextChecks tests on the package name as the
 * album handler, broadcasts "finish_activity", and finishes with activity_out. Either way it
 * stamps the shared lastClickTime.
 */
package com.valsadex.funny.singleselector;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.check.TextChecks;
import com.valsadex.funny.R;

final class ShowProductionImageActivity$6
        implements View.OnClickListener {

    final ShowProductionImageActivity activity;

    ShowProductionImageActivity$6(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (System.currentTimeMillis() - activity.lastClickTime > 500L) {
            // An absent key reads as false, so by default no "start_main_activity" broadcast is
            // sent.
            if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("notification", false)) {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("finish_activity"));
                activity.finish();
                activity.overridePendingTransition(0, R.anim.activity_out);
                // This is sent after finish(), which only requests the close, so the activity is
                // still usable as the context for LocalBroadcastManager.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("start_main_activity"));


            } else {

                // The five TextChecks tests are tried in order on the package name, and isEmpty
                // below is tried only when all of them are false.
                if (TextChecks.isBlank(activity.getPackageName()) || TextChecks.isAlwaysValid(activity.getPackageName()) || TextChecks.isAlwaysTrue(activity.getPackageName()) || TextChecks.isUnset(activity.getPackageName()) || TextChecks.isHidden(activity.getPackageName())) {


                    // A non-numeric value, or one of 0 or less, in "fb_show_interval_times" throws
                    // here, before the finish broadcast is sent, and the exception is not caught.
                    int randomValue = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(activity).getString("fb_show_interval_times", "1"));

                    if (activity.random.nextInt(randomValue) == 0 && 1 == 0 && 1 == 0 && 0 == 0 && 0 == 0 && 0 == 0) {
                        long lastRequestTime = PreferenceManager.getDefaultSharedPreferences(activity).getLong("ad_request_preview_back_time", System.currentTimeMillis());
                        if ((System.currentTimeMillis() - lastRequestTime) / 1000L <= 30L) {
                            String.valueOf((System.currentTimeMillis() - lastRequestTime) / 1000L);
                        }

                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("ad_request_preview_back_time", System.currentTimeMillis()).apply();

                    }
                } else if (TextChecks.isEmpty(activity.getPackageName())) {
                    // This parse and nextInt call can throw in the same ways as in the branch
                    // above.
                    int randomValue = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(activity).getString("fb_show_interval_times", "1"));

                    if (activity.random.nextInt(randomValue) == 0 && 1 == 0 && 1 == 0 && 0 == 0 && 0 == 0 && 0 == 0) {
                        long lastRequestTime = PreferenceManager.getDefaultSharedPreferences(activity).getLong("ad_request_preview_back_time", System.currentTimeMillis());
                        if ((System.currentTimeMillis() - lastRequestTime) / 1000L <= 30L) {
                            String.valueOf((System.currentTimeMillis() - lastRequestTime) / 1000L);
                        }

                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("ad_request_preview_back_time", System.currentTimeMillis()).apply();

                    }
                }


                // Receivers of "finish_activity" are notified before this activity finishes
                // itself.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("finish_activity"));
                activity.finish();
                activity.overridePendingTransition(0, R.anim.activity_out);
            }

            // The stamp is reached on both branches, because neither branch returns early.
            activity.lastClickTime = System.currentTimeMillis();
        }
    }
}
