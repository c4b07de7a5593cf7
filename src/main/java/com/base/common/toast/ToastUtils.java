package com.base.common.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toasts; callers show the one they get.
 */
public final class ToastUtils {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
