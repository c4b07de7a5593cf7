/*
 * Dismisses the dialog passed in at construction when the view it is attached to is clicked.
 */
package com.valsadex.funny.main.ui;

import android.app.Dialog;
import android.view.View;

final class FunnyCameraActivity$131 implements View.OnClickListener {
    final FunnyCameraActivity activity;
    final Dialog dialog;


    FunnyCameraActivity$131( FunnyCameraActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
