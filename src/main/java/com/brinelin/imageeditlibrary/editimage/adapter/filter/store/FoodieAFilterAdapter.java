/*
 * Supplies the foodie_a set to the LUT list in BaseLutFilterAdapter: names come from
 * R.array.foodie_a_filters, LUT file paths from FilterShop under the app files directory, and a
 * tap is passed to the listener's onLutLoaded.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.store;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.base.common.easylut.LutFilter;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;

/**
 * Foodie A 滤镜适配器。
 */
public class FoodieAFilterAdapter extends BaseLutFilterAdapter {


    /**
     * The base constructor calls both lookups below, so they read only their arguments.
     */
    public FoodieAFilterAdapter(Context context, Bitmap originalBitmap, FilterCallback callback) {
        super(context, originalBitmap, callback);
    }

    @Override
    public final String[] getFilterPaths(Context context) {
        // The key foodie_a selects the set; list position p uses path entry p - 1, since position
        // 0 has no file.
        return FilterShop.getLutPaths(context.getFilesDir().getAbsolutePath(), "foodie_a");
    }

    @Override
    public final String[] getFilterNames(Resources resources) {
        return resources.getStringArray(R.array.foodie_a_filters);
    }

    @Override
    public final void onFilterSelected(LutFilter lutFilter, int pos, String name) {
        if (listener != null) {
            listener.onLutLoaded(lutFilter, pos, name);
        }
    }
}
