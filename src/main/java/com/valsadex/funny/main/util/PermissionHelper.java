package com.valsadex.funny.main.util;

import android.content.DialogInterface;

import com.base.common.toast.ToastUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.Utils;
import com.valsadex.funny.R;

/**
 * What the home screen does when a permission it asked for is refused: the storage dialog's
 * buttons, and the tip for the camera.
 */
public final class PermissionHelper {

    /** OK on the "storage permission denied" dialog: opens this app's settings page. */
    public static class PositiveClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            PermissionUtils.launchAppDetailsSettings();
        }
    }

    /** Cancel on that dialog: closes it. */
    public static class NegativeClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    public static void showCameraDeniedTip() {
        ToastUtils.makeText(Utils.getApp(), R.string.camera_permission_denied_tip, 1).show();
    }

    private PermissionHelper() {
    }
}
