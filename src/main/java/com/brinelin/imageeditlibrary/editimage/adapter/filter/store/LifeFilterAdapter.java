/*
 * Supplies the life set to the LUT list in BaseLutFilterAdapter: names come from
 * R.array.life_filters, LUT file paths from FilterShop under the app files directory, and a tap is
 * passed to the listener's onLutSaved.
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
 * Life 生活滤镜适配器。
 */
public class LifeFilterAdapter extends BaseLutFilterAdapter {

    /**
     * Both lookups below run inside the base constructor, so they use only their arguments.
     */
    public LifeFilterAdapter(Context context, Bitmap originalBitmap, FilterCallback callback) {
        super(context, originalBitmap, callback);
    }

    @Override
    public final String[] getFilterPaths(Context context) {
        // The key life selects the set; list position p uses path entry p - 1, since position 0
        // has no file.
        return FilterShop.getLutPaths(context.getFilesDir().getAbsolutePath(), "life");
    }

    @Override
    public final String[] getFilterNames(Resources resources) {
        return resources.getStringArray(R.array.life_filters);
    }

    @Override
    public final void onFilterSelected(LutFilter lutFilter, int pos, String name) {
        if (listener != null) {
            listener.onLutSaved(lutFilter, pos, name);
        }
    }
}
