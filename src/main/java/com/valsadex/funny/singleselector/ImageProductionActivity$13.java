/*
 * Dialog button handler that cancels the dialog and then finishes the hosting activity, so this
 * choice leaves the screen entirely.
 */
package com.valsadex.funny.singleselector;

import android.content.DialogInterface;

final class ImageProductionActivity$13 implements DialogInterface.OnClickListener {
    final ImageProductionActivity activity;

    ImageProductionActivity$13(final ImageProductionActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.cancel();
        this.activity.finish();
    }
}
