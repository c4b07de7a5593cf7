/*
 * Seek bar listener that maps progress to a vignette strength and swaps a freshly built vignette
 * filter into the renderer's filter group.
 */
package com.valsadex.funny.main.ui;

import android.widget.SeekBar;

import com.valsadex.funny.main.filter.effect.basic.VignetteFilter;
import com.valsadex.funny.main.filter.helper.FilterType;
import com.valsadex.funny.main.filter.helper.FilterFactory;
import com.valsadex.funny.main.glessential.GLRender;

final class FunnyCameraActivity$78 implements SeekBar.OnSeekBarChangeListener {
    final FunnyCameraActivity activity;

    FunnyCameraActivity$78(FunnyCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        GLRender render = this.activity.renderer;
        // Progress is shifted by one and divided by ten, so 0 gives 0.1 and 9 gives 1.0.
        float f = (progress + 1) / 10.0F;
        VignetteFilter vignette = (VignetteFilter)FilterFactory.create(FilterType.VIGNETTE_FILTER);
        vignette.strength = f;
        render.vignetteStrength = f;
        // The position comes from filterList. When the renderer's vignette filter is absent (-1),
        // only vignetteStrength is updated and the group is left unchanged.
        int index = render.filterList.indexOf(render.vignetteFilter);
        if (index != -1)
            render.filterGroup.replaceFilter(vignette, index);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
