/*
 * Runs through runOnUiThread after a successful install. It switches the row to its applied look
 * and then shows a finished toast. The toast is created on the handler the first time and reused
 * after that by changing its text. Any exception thrown during these steps is caught and ignored.
 */
package com.example.blendexposure;

import android.widget.Toast;

import com.base.common.toast.ToastUtils;

final class ThemeDownAdapter$CancelHandler$1 implements Runnable {
    ThemeDownAdapter$CancelHandler$1(final ThemeDownAdapter.CancelHandler cancelHandler, final ThemeDownAdapter.ThemeViewHolder holder, final int position) {
        this.cancelHandler = cancelHandler;
        this.holder = holder;
        this.position = position;
    }

    final ThemeDownAdapter.CancelHandler cancelHandler;
    final ThemeDownAdapter.ThemeViewHolder holder;
    final int position;


    @Override
    public final void run() {
        try {

            ThemeDownAdapter.showAppliedState(this.holder);

            if (this.cancelHandler.toast == null) {
                this.cancelHandler.toast = ToastUtils.makeText(this.cancelHandler.getAdapter().context, "Has finished ！", Toast.LENGTH_SHORT);
            } else {
                this.cancelHandler.toast.setText("Has finished ！");
            }
            this.cancelHandler.toast.show();
        } catch (Exception ignored) {

        }

    }
}
