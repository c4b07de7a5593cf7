/*
 * Applies the corner seek bar's value, converted with `dpToPx` and rounded to an int, as the
 * corner size or radius of each collage view that is non-null. Values above 1 show the fragment's
 * tip icon.
 */
package com.telvivo.photolib.collage.fragment;

import android.view.View;
import android.widget.SeekBar;

import com.base.common.check.LogUtil;
import com.valsadex.funny.editimagesingleselector.util.DensityUtils;

final class CornerSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final BorderFragment fragment;

    CornerSeekListener(BorderFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Any exception is swallowed. Views after the failing call keep their old radius, and the
        // change is otherwise ignored.
        try
        {
            "调节圆角： ".concat(String.valueOf(progress));
            LogUtil.log();
            // Rounded rather than truncated: a result of 12.5 becomes 13.
            progress = Math.round(DensityUtils.dpToPx(this.fragment.getContext(), progress));
            "dp->px 换算后的调节圆角值： ".concat(String.valueOf(progress));
            LogUtil.log();

            // Each view is checked separately, so a missing view does not block updates to the
            // others.
            if (this.fragment.freePuzzleView != null)
            {
                this.fragment.freePuzzleView.setCircularSize(progress);
                this.fragment.freePuzzleView.invalidate();
            }

            if (this.fragment.puzzleView != null)
            {
                this.fragment.puzzleView.setCircleRadius(progress);
                this.fragment.puzzleView.invalidate();
            }

            if (this.fragment.freePathView != null)
            {
                this.fragment.freePathView.setCircleRadius(progress);
            }

            if (progress > 1)
            {
                this.fragment.tipView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e)
        {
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
