package com.brinelin.imageeditlibrary.editimage.adapter.filter.local;

import android.content.Context;
import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;

/**
 * The vintage filters of the native photofilters library: a tap hands the filter's number to the
 * callback's onStatus.
 */
public class VintageFilterAdapter extends ArtFilterAdapter {

    public VintageFilterAdapter(Context context, Bitmap bitmap, FilterCallback callback) {
        super(context, bitmap, callback, null);
    }

    @Override
    protected String[] names(Context context) {
        return context.getResources().getStringArray(R.array.vintage_filters);
    }

    @Override
    protected void onPicked(int position) {
        listener.onStatus(position, names[position]);
    }
}
