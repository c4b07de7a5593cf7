/*
 * Applies the border seek bar's value to every collage view. The converted width goes to the
 * border of `freePuzzleView`, to the outline and border of `puzzleView`, to the static
 * `Line.borderWidth`, and, when present, to the margin of `freePathView`. Each view is invalidated
 * so it redraws at once.
 */
package com.telvivo.photolib.collage.fragment;

import android.view.View;
import android.widget.SeekBar;

import com.base.common.check.LogUtil;
import com.telvivo.photolib.puzzle.model.Line;
import com.valsadex.funny.editimagesingleselector.util.DensityUtils;

final class BorderSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final BorderFragment fragment;

    BorderSeekListener(BorderFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        new StringBuilder("调节边框： ").append(progress).append("   （fromUser？）- ").append(fromUser);
        LogUtil.log();
        // `progress` is overwritten with the `dpToPx` result, cut to an int. A result of 12.75
        // becomes 12, whereas the corner and shadow listeners round it to 13.
        progress = (int) DensityUtils.dpToPx(this.fragment.getContext(), (float) progress);
        "dp->px 换算后的调节边框值： ".concat(String.valueOf(progress));
        LogUtil.log();
        this.fragment.freePuzzleView.setBorderSize(progress);
        this.fragment.freePuzzleView.invalidate();

        this.fragment.puzzleView.setOutLineWidth(progress);
        this.fragment.puzzleView.setBorderWidthAnHeight(progress);
        this.fragment.puzzleView.invalidate();

        // A static field, so every `Line` sees the new width.
        Line.borderWidth = progress;

        // Only `freePathView` is null-checked; `freePuzzleView` and `puzzleView` must be set.
        if (this.fragment.freePathView != null)
        {
            this.fragment.freePathView.setBorderMargin(progress);
        }

        // Values above 1 show the tip icon. Smaller values leave its visibility as it was and
        // never hide it.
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
