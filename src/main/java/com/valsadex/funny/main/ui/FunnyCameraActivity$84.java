package com.valsadex.funny.main.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Dialog button: settings are reset first, then the dialog held in the listener is dismissed.
 */
final class FunnyCameraActivity$84 implements View.OnClickListener {
    final FunnyCameraActivity activity;
    final Dialog val$dialog;

    FunnyCameraActivity$84(FunnyCameraActivity activity, Dialog dialog) {
        super();
        this.activity = activity;
        this.val$dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.activity.resetSettings();
        this.val$dialog.dismiss();
    }
}
