package com.brinelin.imageeditlibrary.editimage.adapter;

import com.brinelin.imageeditlibrary.editimage.common.strings.DownloadCallback;

/**
 * A download callback told only of the end: whether the file arrived, and where.
 */
public abstract class DownlistenerAdapter extends DownloadCallback {

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess() {
        onEnd(true, path);
    }

    @Override
    public void onFailure() {
        onEnd(false, path);
    }

    public abstract void onEnd(boolean success, String path);
}
