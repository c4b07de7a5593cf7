/*
 * Applies a random filter on tap, ignoring rapid repeats. One index drives the renderer, the
 * applied filter, the list scroll and the adapter selection, and the panel is then opened.
 */
package com.valsadex.funny.main.ui;

import com.valsadex.funny.main.util.DoubleClickUtils;
import android.view.View;

import com.valsadex.funny.R;
import com.valsadex.funny.main.filter.helper.FilterFactory;
import com.valsadex.funny.main.filter.helper.FilterType;
import com.valsadex.funny.main.util.AlbumPathResolver;

import java.util.Random;

final class FunnyCameraActivity$126 implements View.OnClickListener {
    final FunnyCameraActivity activity;


    FunnyCameraActivity$126( FunnyCameraActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onClick(View v) {
        if (DoubleClickUtils.isFastDoubleClick(FunnyCameraApp.processName)) {
            return;
        }
        // Makes the filter-panel close handler jump the list back to its start.
        activity.needsScrollReset = true;
        // nextInt(95) yields 0 to 94, so FilterType and the filter list need at least 95 entries.
        int random = new Random().nextInt(95);
        activity.renderer.setFilter(FilterType.values()[random]);
        activity.applyFilter(FilterFactory.create(FilterType.values()[random]));
        activity.filterRecycler.smoothScrollToPosition(random);
        activity.filterAdapter.setSelectedPosition(random);
        activity.isFilterActive = true;
        activity.filterPanel.setVisibility(View.VISIBLE);
        activity.effectPanel.setVisibility(View.INVISIBLE);
        activity.filterButton.setImageResource(R.drawable.selector_filter_slt);
        activity.compareButton.setVisibility(View.VISIBLE);
        activity.updateFilterUi();
        activity.cachedFilterBitmap = null;
        activity.cachedPreviewBitmap = null;
    }
}
