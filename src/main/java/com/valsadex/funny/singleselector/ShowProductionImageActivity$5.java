/*
 * Debounced click handler that closes the preview and picks its next step from the
 * "is_select_image_from_gallery" preference. In gallery mode it sets "is_reload_image_from_sdcard"
 * to true, may send a local "reload_image_from_sdcard" broadcast, and finishes with the
 * activity_out exit animation. Otherwise it stores false, passes selectedItem to
 * ImageSelectionState.open, and finishes with the activity_in enter animation. Both paths stamp
 * the shared lastClickTime.
 */
package com.valsadex.funny.singleselector;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.check.TextChecks;
import com.valsadex.funny.R;
import com.valsadex.funny.singleselector.ImageSelectionState;

final class ShowProductionImageActivity$5
        implements View.OnClickListener {

    final ShowProductionImageActivity activity;

    ShowProductionImageActivity$5(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (System.currentTimeMillis() - activity.lastClickTime > 500L) {
            // An absent key reads as false, so an unset preference takes the
            // ImageSelectionState.open path.
            if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_select_image_from_gallery", false)) {
                if (TextChecks.isEmpty(activity.getPackageName())) {
                    // The stored string must parse as a positive int: Integer.valueOf throws
                    // NumberFormatException on non-numeric text, and random.nextInt throws
                    // IllegalArgumentException for 0 or less, and nothing in this handler catches
                    // either.
                    int randomValue = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(activity).getString("fb_show_interval_times", "1"));

                    if (activity.random.nextInt(randomValue) == 0 && 1 == 0 && 1 == 0 && 0 == 0 && 0 == 0 && 0 == 0) {
                        long lastRequestTime = PreferenceManager.getDefaultSharedPreferences(activity).getLong("ad_request_album_time", System.currentTimeMillis());
                        if ((System.currentTimeMillis() - lastRequestTime) / 1000L <= 30L) {
                            String.valueOf((System.currentTimeMillis() - lastRequestTime) / 1000L);
                        }

                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("ad_request_album_time", System.currentTimeMillis()).apply();

                    }
                }


                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so readers in this process see true immediately.
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("is_reload_image_from_sdcard",
                        true).apply();

                // The reload broadcast goes out only when needsReload or isFavorite is set on the
                // activity; otherwise receivers are not told to reload.
                if (activity.needsReload || activity.isFavorite) {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("reload_image_from_sdcard"));
                }

                activity.finish();
                // Called right after finish(), this sets no enter animation (0) and activity_out
                // as the exit animation.
                activity.overridePendingTransition(0, R.anim.activity_out);
            } else {
                // The five TextChecks tests are tried in order on the package name, and the
                // isEmpty branch below is reached only when all of them are false.
                if (TextChecks.isBlank(activity.getPackageName()) || TextChecks.isAlwaysValid(activity.getPackageName()) || TextChecks.isAlwaysTrue(activity.getPackageName()) || TextChecks.isUnset(activity.getPackageName()) || TextChecks.isHidden(activity.getPackageName())) {


                    // This parse and nextInt call can throw in the same ways as in the gallery
                    // branch.
                    int randomValue = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(activity).getString("fb_show_interval_times", "1"));

                    if (activity.random.nextInt(randomValue) == 0 && 1 == 0 && 1 == 0 && 0 == 0 && 0 == 0 && 0 == 0) {
                        long lastRequestTime = PreferenceManager.getDefaultSharedPreferences(activity).getLong("ad_request_album_time", System.currentTimeMillis());
                        if ((System.currentTimeMillis() - lastRequestTime) / 1000L <= 30L) {
                            String.valueOf((System.currentTimeMillis() - lastRequestTime) / 1000L);
                        }

                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("ad_request_album_time", System.currentTimeMillis()).apply();

                    }
                } else if (TextChecks.isEmpty(activity.getPackageName())) {
                    int randomValue = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(activity).getString("fb_show_interval_times", "1"));

                    if (activity.random.nextInt(randomValue) == 0 && 1 == 0 && 1 == 0 && 0 == 0 && 0 == 0 && 0 == 0) {
                        long lastRequestTime = PreferenceManager.getDefaultSharedPreferences(activity).getLong("ad_request_album_time", System.currentTimeMillis());
                        if ((System.currentTimeMillis() - lastRequestTime) / 1000L <= 30L) {
                            String.valueOf((System.currentTimeMillis() - lastRequestTime) / 1000L);
                        }

                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("ad_request_album_time", System.currentTimeMillis()).apply();

                    }
                }


                // This path stores false, the reverse of the gallery path, so later readers of the
                // flag can tell which way the preview was closed.
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("is_reload_image_from_sdcard",
                        false).apply();

                // selectedItem is passed as it stands, while the activity is still running, before
                // finish() is called.
                ImageSelectionState.open(activity, activity.selectedItem);
                activity.finish();

                // This mirrors the gallery path: activity_in is the enter animation and there is
                // no exit animation.
                activity.overridePendingTransition(R.anim.activity_in, 0);
            }

            // The stamp is reached on both branches, because neither branch returns early.
            activity.lastClickTime = System.currentTimeMillis();
        }
    }
}
