/*
 * Back/close handler for the production activity, guarded by the shared 500 ms click debounce. On
 * the folder page it moves the pager back to page 1 and restores the albums title. Otherwise it
 * branches on the "notification" preference. When set, it sets a preference flag and broadcasts
 * start_main_activity. When not set, it broadcasts finish_production_activity, finishes with an
 * exit animation and clears the from_homepage_* preferences. On that path,
 * ad_request_album_back_time is also stamped when a random interval check passes and is_remove_ad
 * and is_prime_month are false.
 */
package com.valsadex.funny.singleselector;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.check.TextChecks;
import com.valsadex.funny.R;

final class ImageProductionActivity$22 implements View.OnClickListener {
    final ImageProductionActivity this$0;

    ImageProductionActivity$22(final ImageProductionActivity activity) {
        this.this$0 = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        if (System.currentTimeMillis() - this.this$0.lastClickTime > 500L) {
            // On the folder page, back returns to page 1 instead of leaving, using the same steps
            // as ImageProductionActivity$10.
            if (this.this$0.isOnFolderPage) {
                this.this$0.overlayView.setVisibility(View.VISIBLE);
                this.this$0.overlayView.setAlpha(0.0f);
                this.this$0.pager.setCurrentItem(1);
                this.this$0.isOnFolderPage = false;
                this.this$0.pager.setIsCanScroll(true);
                this.this$0.titleView.setText(this.this$0.getResources().getString(R.string.albums));
                this.this$0.albumTitlePending = true;
            }
            else if (PreferenceManager.getDefaultSharedPreferences(this.this$0).getBoolean("notification", false)) {
                if (!TextChecks.isBlank(this.this$0.getPackageName()) && !TextChecks.isAlwaysValid(this.this$0.getPackageName()) && !TextChecks.isAlwaysTrue(this.this$0.getPackageName()) && !TextChecks.isUnset(this.this$0.getPackageName()) && !TextChecks.isHidden(this.this$0.getPackageName())) {
                    if (TextChecks.isEmpty(this.this$0.getPackageName())) {
                        // The interval is stored as a string. Its default "1" gives nextInt(1),
                        // which always returns 0.
                        final int intValue = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this.this$0).getString("fb_show_interval_times", "1"));
                        // the constant 1 == 0 terms keep this branch from ever running
                        if (this.this$0.random.nextInt(intValue) == 0 && 1 == 0 && 1 == 0 && 0 == 0 && 0 == 0 && 0 == 0) {
                            // If no time was stored yet, the default is now, so the first elapsed
                            // value comes out near zero seconds.
                            final long long1 = PreferenceManager.getDefaultSharedPreferences(this.this$0).getLong("ad_request_album_back_time", System.currentTimeMillis());
                            final ImageProductionActivity activity = this.this$0;
                            final long n = System.currentTimeMillis() - long1;
                            final long n2 = 1000L;
                            if (n / n2 <= 30L) {
                                String.valueOf((System.currentTimeMillis() - long1) / n2);
                            }
                            // Now is stored as the last request time, so the next pass measures
                            // elapsed time from this moment.
                            PreferenceManager.getDefaultSharedPreferences(this.this$0).edit().putLong("ad_request_album_back_time", System.currentTimeMillis()).apply();
                        }
                    }
                }
                else {
                    final int intValue2 = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this.this$0).getString("fb_show_interval_times", "1"));
                    if (this.this$0.random.nextInt(intValue2) == 0 && 1 == 0 && 1 == 0 && 0 == 0 && 0 == 0 && 0 == 0) {
                        final long long2 = PreferenceManager.getDefaultSharedPreferences(this.this$0).getLong("ad_request_album_back_time", System.currentTimeMillis());
                        final ImageProductionActivity activity = this.this$0;
                        final long n3 = System.currentTimeMillis() - long2;
                        final long n4 = 1000L;
                        if (n3 / n4 <= 30L) {
                            String.valueOf((System.currentTimeMillis() - long2) / n4);
                        }
                        PreferenceManager.getDefaultSharedPreferences(this.this$0).edit().putLong("ad_request_album_back_time", System.currentTimeMillis()).apply();
                    }
                }
                // This flag is written before the broadcast, so whatever handles
                // start_main_activity can already read it.
                PreferenceManager.getDefaultSharedPreferences(this.this$0).edit().putBoolean("is_need_to_kill_process_when_enter_from_notification", true).apply();
                LocalBroadcastManager.getInstance(this.this$0).sendBroadcast(new Intent("start_main_activity"));
            }
            else {
                // On this path, only the else branch has an interval test that can pass; it is
                // gated by is_remove_ad and is_prime_month.
                if (!TextChecks.isBlank(this.this$0.getPackageName()) && !TextChecks.isAlwaysValid(this.this$0.getPackageName()) && !TextChecks.isAlwaysTrue(this.this$0.getPackageName()) && !TextChecks.isUnset(this.this$0.getPackageName()) && !TextChecks.isHidden(this.this$0.getPackageName())) {
                    if (TextChecks.isEmpty(this.this$0.getPackageName())) {
                        final int intValue3 = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this.this$0).getString("fb_show_interval_times", "1"));
                        if (this.this$0.random.nextInt(intValue3) == 0 && 1 == 0 && 1 == 0 && 0 == 0 && 0 == 0 && 0 == 0) {
                            final long long3 = PreferenceManager.getDefaultSharedPreferences(this.this$0).getLong("ad_request_album_back_time", System.currentTimeMillis());
                            final ImageProductionActivity activity = this.this$0;
                            final long n5 = System.currentTimeMillis() - long3;
                            final long n6 = 1000L;
                            if (n5 / n6 <= 30L) {
                                String.valueOf((System.currentTimeMillis() - long3) / n6);
                            }
                            PreferenceManager.getDefaultSharedPreferences(this.this$0).edit().putLong("ad_request_album_back_time", System.currentTimeMillis()).apply();
                        }
                    }
                }
                else {
                    // The stored interval must be a positive integer string. Integer.valueOf
                    // throws on other text and nextInt throws on a bound of zero or less, and
                    // nothing here catches either. For example, "3" lets the stamp below run on
                    // about one click in three.
                    final int intValue4 = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this.this$0).getString("fb_show_interval_times", "1"));
                    if (this.this$0.random.nextInt(intValue4) == 0 && !PreferenceManager.getDefaultSharedPreferences(this.this$0).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(this.this$0).getBoolean("is_prime_month", false) && 0 == 0 && 0 == 0 && 0 == 0) {
                        // Here too the default is now, so the first elapsed value is about zero
                        // seconds.
                        final long long4 = PreferenceManager.getDefaultSharedPreferences(this.this$0).getLong("ad_request_album_back_time", System.currentTimeMillis());
                        final ImageProductionActivity activity = this.this$0;
                        final long n7 = System.currentTimeMillis() - long4;
                        final long n8 = 1000L;
                        if (n7 / n8 <= 30L) {
                            String.valueOf((System.currentTimeMillis() - long4) / n8);
                        }
                        // The stamp is written only when the random draw and both preference
                        // checks pass.
                        PreferenceManager.getDefaultSharedPreferences(this.this$0).edit().putLong("ad_request_album_back_time", System.currentTimeMillis()).apply();
                    }
                }
                // Listeners for finish_production_activity are told first. The activity then
                // finishes with no enter animation for the screen below and R.anim.activity_out as
                // its exit.
                LocalBroadcastManager.getInstance(this.this$0).sendBroadcast(new Intent("finish_production_activity"));
                this.this$0.finish();
                this.this$0.overridePendingTransition(0, R.anim.activity_out);
                // All ten from_homepage_* flags are reset to false, so none of these entry flags
                // stays set once this screen closes.
                PreferenceManager.getDefaultSharedPreferences(this.this$0).edit().putBoolean("from_homepage_edit", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this.this$0).edit().putBoolean("from_homepage_cutout", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this.this$0).edit().putBoolean("from_homepage_beautify", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this.this$0).edit().putBoolean("from_homepage_adjustbody", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this.this$0).edit().putBoolean("from_homepage_instagram", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this.this$0).edit().putBoolean("from_homepage_instagram_reselect_photo", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this.this$0).edit().putBoolean("from_homepage_double_exposure_src", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this.this$0).edit().putBoolean("from_homepage_double_exposure_dst", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this.this$0).edit().putBoolean("from_homepage_artist", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this.this$0).edit().putBoolean("from_homepage_edit_pro", false).apply();
            }
            // The stamp is set on every path through the guarded block, including the return from
            // the folder page.
            this.this$0.lastClickTime = System.currentTimeMillis();
        }
    }
}
