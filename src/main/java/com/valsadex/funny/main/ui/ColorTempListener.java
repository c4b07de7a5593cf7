/*
 * Toggles color temperature: a selected button resets color temperature and reshows colorTempBar,
 * otherwise the button is selected, the seek bar shown and colorTempBar hidden.
 */
package com.valsadex.funny.main.ui;

import com.valsadex.funny.main.util.DoubleClickUtils;
import android.view.View;

import com.valsadex.funny.R;
import com.valsadex.funny.main.ui.module.ColorTemperatureSeekBar;
import com.valsadex.funny.main.util.AlbumPathResolver;

final class ColorTempListener implements android.view.View.OnClickListener {
    final FunnyCameraActivity outer;

    ColorTempListener(FunnyCameraActivity activity) {
        outer = activity;
    }

    @Override
    public final void onClick(View view) {
        // Repeat clicks inside the double-click window are dropped before any state changes.
        if (DoubleClickUtils.isFastDoubleClick(FunnyCameraApp.processName)) return;
        if (outer.colorTempButton.isSelected()) {
            outer.resetColorTemp();
            // colorTempBar stays hidden while recording.
            if (outer.colorTempBar != null && !outer.isRecording)
                outer.colorTempBar.setVisibility(View.VISIBLE);
        } else {
            // A color temperature bar that is already shown is hidden before the button switches
            // to selected.
            if (outer.isColorTempShown()) outer.hideColorTempBar();
            outer.colorTempButton.setSelected(true);
            outer.colorTempButton.setImageResource(R.drawable.selector_color_temperature_slt);
            ((ColorTemperatureSeekBar) outer.findViewById(R.id.sb_color_temperature)).setVisibility(View.VISIBLE);
            if (outer.colorTempBar != null) outer.colorTempBar.setVisibility(View.INVISIBLE);
        }
    }
}
