package com.brinelin.imageeditlibrary.editimage.adapter.filter.local;

import android.content.Context;
import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;
import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;

/**
 * The fruit filters of the native photo-processing library: a tap hands the callback a processor
 * that runs the library's filter of that number.
 */
public class FruitFilterAdapter extends ArtFilterAdapter {

    public FruitFilterAdapter(Context context, Bitmap bitmap, FilterCallback callback) {
        super(context, bitmap, callback, null);
    }

    @Override
    protected String[] names(Context context) {
        return context.getResources().getStringArray(R.array.fruit_filters);
    }

    @Override
    protected void onPicked(final int position) {
        listener.onProcessorApplied(source -> PhotoProcessing.applyFilter(source, position), position, names[position]);
    }
}
