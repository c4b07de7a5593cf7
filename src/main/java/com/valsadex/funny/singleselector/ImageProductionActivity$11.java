/*
 * Dialog button handler: it cancels the dialog, sends the user to the app's settings through the
 * activity, and then asks the activity to reload when the user comes back.
 */
package com.valsadex.funny.singleselector;

import android.content.DialogInterface;

final class ImageProductionActivity$11 implements DialogInterface.OnClickListener {
    final ImageProductionActivity activity;

    ImageProductionActivity$11(final ImageProductionActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.cancel();
        this.activity.openAppSettings();
        this.activity.reloadOnReturn();
    }
}
