package com.base.common.helper;

import android.app.Activity;

import com.base.common.R;

/**
 * Stand-in for the interstitial ad shown as an editor is left, which is not rebuilt: it shows
 * no ad and leaves the editor at once, as the ad's closing would.
 */
public final class AdHelper {

    public static void showInterstitial(Activity activity, String outputPath) {
        activity.finish();
        activity.overridePendingTransition(0, R.anim.activity_out);
    }
}
