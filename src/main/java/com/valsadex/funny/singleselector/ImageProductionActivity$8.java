/*
 * Reacts to a long click by showing the selection toolbar with a count. When the count is zero or
 * less, it leaves selection mode through the cancel button instead.
 */
package com.valsadex.funny.singleselector;

import android.os.Build;
import android.view.View;

import com.valsadex.funny.R;
import com.valsadex.funny.singleselector.adapter.ProductionImageAdapter;

final class ImageProductionActivity$8
        implements ProductionImageAdapter.OnItemLongClickListener {
    final ImageProductionActivity activity;

    ImageProductionActivity$8(ImageProductionActivity paramImageProductionActivity) {
        this.activity = paramImageProductionActivity;
    }

    @Override
    public final void onItemLongClick(int paramInt) {
        if (paramInt > 0) {
            activity.deleteButton.setVisibility(View.VISIBLE);
            // Share stays hidden only on API 29 exactly; 28 and 30 show it.
            if (Build.VERSION.SDK_INT == 29) {
                activity.shareButton.setVisibility(View.GONE);
            } else {
                activity.shareButton.setVisibility(View.VISIBLE);
            }
            activity.moreButton.setVisibility(View.VISIBLE);
            activity.selectedCountText.setText(paramInt + " " + activity.getResources().getString(R.string.image_selected));
            activity.cancelButton.setVisibility(View.VISIBLE);
            activity.titleLayout.setVisibility(View.GONE);
            activity.onSelectionStarted();
            return;
        }
        // performClick runs the cancel button's own listener, so leaving selection mode follows
        // the same path as a user tap.
        activity.cancelButton.performClick();
    }
}
