/*
 * Click handler that enters HSL editing: it records edit mode 4 and the HSL function, hides the
 * compare, save and GPU image views, shows the HSL bar and view, marks red as the chosen range and
 * shows the confirm bar.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.view.View;

import com.bramerel.seniorEditor.res.StringRes;

final class ColorCorrectionActivity$11 implements android.view.View.OnClickListener {
    
    final ColorCorrectionActivity activity;

    ColorCorrectionActivity$11(ColorCorrectionActivity coloractivity) {
        activity = coloractivity;
    }

    @Override
    public final void onClick(View view) {
        activity.editMode = 4;
        activity.currentEdit.setFunction(ColorCorrectionActivity.functionName.HSL);
        activity.compareView.setVisibility(View.GONE);
        activity.saveButton.setVisibility(View.GONE);
        activity.gpuImageView.setVisibility(View.GONE);
        activity.hslBar.setVisibility(View.VISIBLE);
        activity.hslViewLayout.setVisibility(View.VISIBLE);
        activity.hslView.setVisibility(View.VISIBLE);
        activity.hslView.setHslSpinKitView(activity.loadingView);
        // The reset must come first, so that the alpha of 255 given to the red chooser next is the
        // only highlight left.
        activity.resetHslChooseButtons();
        activity.hslChooseRed.setImageAlpha(255);
        activity.showConfirmBar();
        // Posted rather than run inline, so the bitmap and gesture setup runs on a later turn of
        // the UI thread, after this click returns.
        activity.hslView.post(new ColorCorrectionActivity$11$1(this));
        activity.selectedKindText.setText(StringRes.hsl_function);
    }
}
