package com.brinelin.imageeditlibrary.editimage.adapter.filter.local;

import android.content.Context;
import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.editimage.common.strings.FilterConfig;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;

/**
 * The halo filters: "Original", then the overlay images of the downloaded halo pack; a tap goes
 * to the callback's halo method, onLayerRemoved.
 */
public class HaloFilterAdapter extends ArtFilterAdapter {

    public HaloFilterAdapter(Context context, Bitmap bitmap, FilterCallback callback) {
        super(context, bitmap, callback, FilterConfig.getHaloFilterPath(context));
    }

    @Override
    protected void onPicked(int position) {
        listener.onLayerRemoved(layers(position), position, names[position]);
    }
}
