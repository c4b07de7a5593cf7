package com.base.common.helper;

import android.app.Activity;
import android.content.Intent;

public final class ActivityHelper {

    /** Ends the screen, handing path back to its caller under "extra_output". */
    public static void finishWithResult(Activity activity, String path) {
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("extra_output", path));
        activity.finish();
    }
}
