/*
 * Click handler for the filter button that swaps the camera screen's bars for the filter and
 * effect bars, and on the first open shows a tip dialog. While recording it dismisses panels and
 * treats skipNextClick as a one-shot flag, so the click after an opening only closes things. When
 * isLocked is set it only dismisses panels. Whether the tip was shown lives in default shared
 * preferences under preference_first_open_filter.
 */
package com.valsadex.funny.main.ui;

import com.valsadex.funny.main.util.DoubleClickUtils;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsadex.funny.R;
import com.valsadex.funny.main.util.AlbumPathResolver;
import com.valsadex.funny.editimagesingleselector.util.DensityUtils;

final class FilterButtonListener implements android.view.View.OnClickListener {
    final FunnyCameraActivity outer;

    FilterButtonListener(FunnyCameraActivity activity) {
        outer = activity;
    }

    @Override
    public final void onClick(View view) {
        // Fast repeat clicks are dropped before any state changes.
        if (DoubleClickUtils.isFastDoubleClick(FunnyCameraApp.processName)) return;
        if (outer.isRecording) {
            outer.dismissPanels();
            // skipNextClick is set below when the filter bar opens, so the next click during
            // recording only dismisses panels and clears the flag instead of reopening the bar.
            if (outer.skipNextClick) {
                outer.skipNextClick = false;
                return;
            }
        }
        if (outer.isPanelShowing()) outer.hidePanel();
        outer.hideTips();
        // Opening hides the top, bottom, shutter, zoom, flash, grid, timer and mode bars, shows
        // only the effect and filter bars, and removes the three dividers from layout.
        if (!outer.isLocked) {
            outer.skipNextClick = true;
            FunnyCameraActivity.resetPanels(outer);
            outer.keepFilterOpen = false;
            outer.topBar.setVisibility(View.INVISIBLE);
            outer.bottomBar.setVisibility(View.INVISIBLE);
            outer.shutterBar.setVisibility(View.INVISIBLE);
            outer.effectBar.setVisibility(View.VISIBLE);
            outer.zoomBar.setVisibility(View.INVISIBLE);
            outer.flashBar.setVisibility(View.INVISIBLE);
            outer.gridBar.setVisibility(View.INVISIBLE);
            outer.timerBar.setVisibility(View.INVISIBLE);
            outer.modeBar.setVisibility(View.INVISIBLE);
            outer.filterBar.setVisibility(View.VISIBLE);
            outer.findViewById(R.id.sticker_tab_divider).setVisibility(View.GONE);
            outer.findViewById(R.id.effect_top_divider).setVisibility(View.GONE);
            outer.findViewById(R.id.effect_bottom_divider).setVisibility(View.GONE);
            outer.showFilterBar();
            // Video mode shows timeLayout and hides videoTimeLayout; portrait photo mode only
            // hides videoTimeLayout.
            if (outer.isVideoMode) {
                outer.timeLayout.setVisibility(View.VISIBLE);
                outer.videoTimeLayout.setVisibility(View.INVISIBLE);
            } else if (outer.isPortrait) {
                outer.videoTimeLayout.setVisibility(View.INVISIBLE);
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(outer);
            boolean firstOpen = prefs.getBoolean("preference_first_open_filter", true);
            // The default is true, so a fresh install sees the tip once.
            if (firstOpen) {
                View tipView = View.inflate(outer, R.layout.dialog_tip, null);
                TextView titleView = (TextView) tipView.findViewById(R.id.tip_title);
                TextView messageView = (TextView) tipView.findViewById(R.id.tip_msg);
                LinearLayout okButton = (LinearLayout) tipView.findViewById(R.id.tip_ok);
                titleView.setText(R.string.filter_favorite_title);
                messageView.setText(R.string.filter_favorite_msg);
                Dialog dialog = new Dialog(outer);
                dialog.setContentView(tipView);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Looks up the platform title divider by name and clears its color when the dialog
                // has one; a null lookup is skipped.
                View titleDivider = dialog.findViewById(outer.getResources().getIdentifier("android:id/titleDivider", null, null));
                if (titleDivider != null) titleDivider.setBackgroundColor(0);
                okButton.setOnClickListener(new TipOkListener(this, dialog));
                // Window attributes are applied after show: the width is 330 dp in pixels, height
                // -2 is WRAP_CONTENT and gravity 16 is CENTER_VERTICAL.
                try {
                    dialog.show();
                    WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                    attributes.width = Math.round(DensityUtils.dpToPx(outer, 330.0F));
                    attributes.height = -2;
                    attributes.gravity = 16;
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setAttributes(attributes);
                } catch (Exception e) {
                }

                // The flag is written even when show threw, so the tip is attempted only once.
                prefs = PreferenceManager.getDefaultSharedPreferences(outer);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("preference_first_open_filter", false);
                editor.apply();
            }
        } else {
            // When locked, the click only closes open panels.
            outer.dismissPanels();
        }
    }
}
