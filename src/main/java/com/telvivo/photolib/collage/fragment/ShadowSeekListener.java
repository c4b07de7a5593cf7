/*
 * Converts the shadow seek bar's value with `dpToPx`, rounds it to an int and applies it as the
 * shadow blur radius of `freePuzzleView` alone, redrawing that view immediately.
 */
package com.telvivo.photolib.collage.fragment;

import android.view.View;
import android.widget.SeekBar;

import com.base.common.check.LogUtil;
import com.valsadex.funny.editimagesingleselector.util.DensityUtils;

final class ShadowSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final BorderFragment fragment;

    ShadowSeekListener(BorderFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        "调节阴影模糊半径： ".concat(String.valueOf(progress));
        LogUtil.log();
        progress = Math.round(DensityUtils.dpToPx(this.fragment.getContext(), (float) progress));
        "dp->px 换算后的调节阴影模糊值： ".concat(String.valueOf(progress));
        LogUtil.log();
        // There is no null check here. `freePuzzleView` must be set, unlike `freePathView` in the
        // other listeners.
        this.fragment.freePuzzleView.setShadowBlurRadius(progress);
        this.fragment.freePuzzleView.invalidate();

        // Values above 1 show the tip icon, and smaller values never hide it.
        if (progress > 1)
        {
            this.fragment.tipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {

    }
}
