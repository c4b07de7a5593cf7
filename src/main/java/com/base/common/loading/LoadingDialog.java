package com.base.common.loading;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.base.common.R;

/**
 * A window with a spinner, turning while the dialog shows. attachTo centres it over a view.
 */
public class LoadingDialog extends Dialog {

    public final View messageView;
    private final RotateLoading loading;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(false);
        messageView = findViewById(R.id.loading_message);
        loading = (RotateLoading) messageView;
    }

    /** Places the window so that the message view's centre lies on the container's centre. */
    public void attachTo(View container) {
        if (container == null) {
            return;
        }
        int[] location = new int[2];
        container.getLocationInWindow(location);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        attributes.y = location[1] + container.getHeight() / 2 - messageView.getLayoutParams().height / 2;
        getWindow().setAttributes(attributes);
    }

    @Override
    public void show() {
        super.show();
        loading.start();
    }

    @Override
    public void dismiss() {
        loading.stop();
        super.dismiss();
    }
}
