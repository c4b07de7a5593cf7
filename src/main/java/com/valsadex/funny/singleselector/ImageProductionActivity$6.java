/*
 * Makes items of view type 0 take 4 grid spans and every other item 1 span.
 */
package com.valsadex.funny.singleselector;

import androidx.recyclerview.widget.GridLayoutManager;

final class ImageProductionActivity$6
        extends GridLayoutManager.SpanSizeLookup {
    final ImageProductionActivity activity;

    ImageProductionActivity$6(ImageProductionActivity paramImageProductionActivity) {
        this.activity = paramImageProductionActivity;
    }

    @Override
    public final int getSpanSize(int paramInt) {
        // The type comes from the activity's adapter at call time for the given position.
        if (activity.imageAdapter.getItemViewType(paramInt) == 0) {
            return 4;
        }
        return 1;
    }
}
