/*
 * Handles a tap on one lip-colour swatch. It marks that position as selected and scrolls the list
 * to it. It then parses the matching entry of LipColors.colors and sends that colour into the
 * activity's hairLipView, which it repaints and where it stores the colour as the current one.
 */
package image.beauty.com.imagebeauty.adapter;

import android.graphics.Color;
import android.view.View;

import com.base.common.helper.PreferenceHelper;

import image.beauty.com.imagebeauty.fragment.LipFragment;
import image.beauty.com.imagebeauty.utils.LipColors;

final class LipColorClickListener implements View.OnClickListener {
    final LipAdapter adapter;
    final int position;

    LipColorClickListener(LipAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        adapter.selectedIndex = position;
        adapter.notifyDataSetChanged();

        // position must index LipColors.colors, and Color.parseColor throws
        // IllegalArgumentException on a malformed entry.
        int color = Color.parseColor(LipColors.colors[position]);
        LipFragment f = adapter.lipFragment;
        PreferenceHelper.scrollToPosition(f.recyclerView, f.lipAdapter.selectedIndex);

        // If currently in eraser mode, switch to painting mode
        if (f.activity.paintButton != null && !f.activity.paintButton.isClickable() && f.activity.eraserButton != null && f.activity.eraserButton.isClickable()) {
            f.activity.paintButton.performClick();
        }

        // A pending temporary paint is recoloured and committed first; otherwise mode 2 is reset.
        // In both cases the colour paint is then set and applied.
        if (f.activity.hairLipView.hasTempPaint()) {
            f.activity.hairLipView.setTempPaintColor(color);
            f.activity.hairLipView.applyTempPaint();
        } else {
            if (f.activity.hairLipView.mode == 2) {
                f.activity.hairLipView.resetMode();
            }
        }
        f.activity.hairLipView.setColorPaintColor(color);
        f.activity.hairLipView.applyColorPaint();
        f.activity.hairLipView.invalidate();
        f.activity.hairLipView.currentColor = color;
        adapter.lipFragment.getContext();
        String.valueOf(position + 1);
    }
}
