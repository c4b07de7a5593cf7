/*
 * Handles the dialog's close button. It cancels all OkGo requests tagged with the adapter's
 * context, resets the row through the CancelHandler (which also deletes that theme's folder), and
 * dismisses the dialog. startDownload makes the dialog non-cancelable, so after a failure this
 * listener is how the user closes it.
 */
package com.example.blendexposure;

import android.app.Dialog;
import android.view.View;

import com.lzy.okgo.OkGo;

final class ThemeDownAdapter$4 implements View.OnClickListener {
    ThemeDownAdapter$4 (ThemeDownAdapter adapter, final ThemeDownAdapter.CancelHandler cancelHandler, final ThemeDownAdapter.ThemeViewHolder viewHolder, final int position, final Dialog dialog) {
        this.adapter = adapter;
        this.cancelHandler = cancelHandler;
        this.viewHolder = viewHolder;
        this.position = position;
        this.dialog = dialog;
    }
    final ThemeDownAdapter adapter;
    final ThemeDownAdapter.CancelHandler cancelHandler;
    final ThemeDownAdapter.ThemeViewHolder viewHolder;
    final int position;
    final Dialog dialog;

    @Override
    public final void onClick(View v) {
        OkGo.getInstance().cancelTag(this.adapter.context);

        if (cancelHandler != null) {
            this.cancelHandler.cancel(viewHolder, position);
        }
        try {
            this.dialog.dismiss();
        } catch (Exception ignored) {

        }
    }

}
