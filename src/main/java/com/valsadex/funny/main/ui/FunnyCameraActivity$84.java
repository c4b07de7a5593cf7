/*
 * Dialog button listener that calls resetSettings() on the activity and then dismisses the dialog
 * passed to the constructor, so the dialog stays open while the settings are reset.
 */
package com.valsadex.funny.main.ui;

import android.app.Dialog;
import android.view.View;

final class FunnyCameraActivity$84 implements View.OnClickListener {
    final FunnyCameraActivity activity;
    final Dialog dialog;

    FunnyCameraActivity$84(FunnyCameraActivity activity, Dialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.activity.resetSettings();
        this.dialog.dismiss();
    }
}
