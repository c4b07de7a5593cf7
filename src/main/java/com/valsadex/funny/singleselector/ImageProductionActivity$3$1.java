/*
 * Button click handler that only dismisses the dialog given to its constructor and leaves the
 * activity state untouched.
 */
package com.valsadex.funny.singleselector;

import android.app.Dialog;
import android.view.View;

final class ImageProductionActivity$3$1 implements View.OnClickListener {
    final ImageProductionActivity$3 parent;
    final Dialog dialog;

    ImageProductionActivity$3$1(final ImageProductionActivity$3 listener, final Dialog dialog) {
        this.parent = listener;
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(final View view) {
        this.dialog.dismiss();
    }
}
