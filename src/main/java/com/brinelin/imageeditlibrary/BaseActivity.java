package com.brinelin.imageeditlibrary;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.base.common.loading.LoadingDialog;

/**
 * Base of the editor screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The spinner window that the editors show while they work; the caller places it with
     * {@link LoadingDialog#attachTo}.
     */
    public static LoadingDialog createLoadingDialog(Context context) {
        return new LoadingDialog(context);
    }
}
