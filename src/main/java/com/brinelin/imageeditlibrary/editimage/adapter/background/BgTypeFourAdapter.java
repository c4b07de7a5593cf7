package com.brinelin.imageeditlibrary.editimage.adapter.background;

import android.content.Context;

import com.brinelin.imageeditlibrary.editimage.common.strings.BackgroundAssets;
import com.brinelin.imageeditlibrary.editimage.fragment.BackgroundCallback;

/**
 * The graphic backgrounds (patterns): "none", then the images of the downloaded graphic pack.
 */
public class BgTypeFourAdapter extends BgTypeOneAdapter {

    public BgTypeFourAdapter(Context context, BackgroundCallback listener) {
        super(BackgroundAssets.getGraphicDir(context), listener);
    }
}
