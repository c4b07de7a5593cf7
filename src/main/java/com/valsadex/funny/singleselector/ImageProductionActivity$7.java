/*
 * Forwards a grid item click to the activity's openPreview with the clicked position unchanged.
 */
package com.valsadex.funny.singleselector;

import com.valsadex.funny.singleselector.adapter.ProductionImageAdapter;

final class ImageProductionActivity$7
        implements ProductionImageAdapter.OnItemClickListener {
    final ImageProductionActivity activity;

    ImageProductionActivity$7(ImageProductionActivity paramImageProductionActivity) {
        this.activity = paramImageProductionActivity;
    }

    @Override
    public final void onItemClick(int paramInt) {
        activity.openPreview(paramInt);
    }
}
