/*
 * OK button handler for the filter tip dialog built by FilterButtonListener; a click dismisses
 * that dialog.
 */
package com.valsadex.funny.main.ui;

import android.app.Dialog;
import android.view.View;

final class TipOkListener implements android.view.View.OnClickListener {
    final FilterButtonListener owner;
    final Dialog dialog;

    TipOkListener(FilterButtonListener owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
