package com.brinelin.imageeditlibrary.editimage.adapter.background;

import android.content.Context;

import com.brinelin.imageeditlibrary.editimage.common.strings.BackgroundAssets;
import com.brinelin.imageeditlibrary.editimage.fragment.BackgroundCallback;

/**
 * The light backgrounds: "none", then the images of the downloaded light pack.
 */
public class BgTypeThreeAdapter extends BgTypeOneAdapter {

    public BgTypeThreeAdapter(Context context, BackgroundCallback listener) {
        super(BackgroundAssets.getLightDir(context), listener);
    }
}
