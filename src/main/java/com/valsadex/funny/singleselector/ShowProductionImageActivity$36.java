/*
 * Click listener that logs through LogUtil.log() and hides promoViewTwo with View.GONE; like its
 * promoViewOne counterpart, it does not debounce.
 */
package com.valsadex.funny.singleselector;

import android.view.View;

import com.base.common.check.LogUtil;

final class ShowProductionImageActivity$36 implements View.OnClickListener {

    final ShowProductionImageActivity activity;

    ShowProductionImageActivity$36(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        LogUtil.log();
        activity.promoViewTwo.setVisibility(View.GONE);
    }
}
