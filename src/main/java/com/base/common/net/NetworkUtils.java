/*
 * Negation of ExifHelper.isNetworkAvailable, for callers asking whether there is no connection.
 */
package com.base.common.net;

import android.content.Context;

import com.base.common.check.ExifHelper;

public final class NetworkUtils {

    public static boolean isNetworkUnavailable(Context context) {
        return !ExifHelper.isNetworkAvailable(context);
    }
}
