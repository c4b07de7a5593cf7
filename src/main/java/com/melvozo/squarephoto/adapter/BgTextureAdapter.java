package com.melvozo.squarephoto.adapter;

import android.content.Context;

import com.brinelin.imageeditlibrary.editimage.common.strings.BackgroundAssets;

/**
 * The images of the downloaded texture pack (ByTypeFour); a tap broadcasts
 * set_background_texture with the position and the image's path.
 */
public class BgTextureAdapter extends BgGradientAdapter {

    public BgTextureAdapter(Context context) {
        super(context, "set_background_texture", "texture");
    }

    @Override
    String folder() {
        return BackgroundAssets.getGraphicDir(context);
    }
}
